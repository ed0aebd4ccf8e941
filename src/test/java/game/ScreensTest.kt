/*
 * Robolectric tests that drive the screens around the game as a user would. Each test builds
 * activities, clicks views, and then checks three things: which activity was started next, what
 * the views show, and what the level store holds. The helpers start, click and started wrap the
 * steps every test repeats, and each runs idle() after work that may post more tasks. Several
 * checks depend on state that earlier steps in the same test wrote, such as stars set before an
 * activity opens.
 */
package game

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import androidx.viewpager.widget.ViewPager
import app.constants.GameConstants
import app.dialogs.TermsConditionsDialog
import app.levels.LevelStore
import billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import grid.NumbersGridView
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.LaunchActivity
import numbers.game.mlksoft.net.MainActivity
import numbers.game.mlksoft.net.MenuGridView
import numbers.game.mlksoft.net.PurchaseActivity
import numbers.game.mlksoft.net.SettingsActivity
import numbers.game.mlksoft.net.feature_intro.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject

/** The screens around the game: start, intro, level menu, settings and shop. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {
    /**
     * setup() runs the whole creation sequence before idle(), so the returned activity is already
     * resumed and visible when a test reads its views.
     */
    private fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each call reports the next
     * activity started since the last call, and null once none is left.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun theFirstStartShowsTheIntroAndCopiesTheLevelsOnceLaterStartsOpenTheMenu() {
        val launch = start(LaunchActivity::class.java)
        assertEquals(IntroActivity::class.java.name, launch.started())
        assertEquals(36, store.getNumLevels())
        assertEquals(GameConstants.STATUS_OPEN, store.getLevel(1)!!.status)
        assertEquals(GameConstants.STATUS_LOCKED, store.getLevel(2)!!.status)
        // Stars are set between the first launch and the skip so that the fresh LevelStore below
        // must still read 3. This shows that skipping the intro and launching again keep saved
        // progress rather than copying the levels a second time.
        store.updateLevelStars(1, 3)

        start(IntroActivity::class.java).click(R.id.btn_skip)
        assertEquals(3, LevelStore(app).getLevel(1)!!.starsEarned)
        assertEquals(MenuGridView::class.java.name, start(LaunchActivity::class.java).started())
    }

    @Test
    fun storedDataVersionOneIsMigratedToTwo() {
        val preferences = app.getSharedPreferences(GameConstants.PREFS_NAME, Context.MODE_PRIVATE)
        val edit = preferences.edit().putInt(GameConstants.DATA_VERSION, 1)
        // All four levels start from the same version 1 record, so each difference checked below
        // comes from the migration, while stars keep their old value.
        for (id in listOf(9, 29, 30, 31)) edit.putString(id.toString(), """{"numTales":20,"levelTime":60,"stars":2}""")
        edit.commit()

        // Only constructing the store runs the migration; no other call is made before the stored
        // JSON is read back.
        val migrated = LevelStore(app)
        assertEquals(2, migrated.dataVersion)
        val level29 = JSONObject(preferences.getString("29", "")!!)
        assertEquals(30, level29.getInt("numTales"))
        assertEquals(120000, level29.getInt("timeUntilFinish"))
        assertEquals("[80,40]", level29.getJSONArray("listStarSegments").toString())
        assertEquals(2, level29.getInt("stars"))
        assertEquals(30, JSONObject(preferences.getString("30", "")!!).getInt("id"))
        assertEquals(35, JSONObject(preferences.getString("31", "")!!).getInt("numTales"))
        assertEquals(32, JSONObject(preferences.getString("9", "")!!).getInt("levelTime"))
    }

    @Test
    fun theIntroHasSevenSlidesEndsOnStartAndIsRemembered() {
        val intro = start(IntroActivity::class.java)
        assertEquals(7, intro.findViewById<LinearLayout>(R.id.layoutDots).childCount)
        // Six clicks move from page 0 to page 6, the last of the seven pages counted by the dots;
        // the next click then leaves the intro instead of turning a page.
        repeat(6) { intro.click(R.id.btn_next) }
        assertEquals(6, intro.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals("Start", intro.findViewById<Button>(R.id.btn_next).text)
        assertEquals(View.GONE, intro.findViewById<View>(R.id.btn_skip).visibility)
        intro.click(R.id.btn_next)
        assertEquals(MenuGridView::class.java.name, intro.started())
        assertTrue(intro.isFinishing)
        assertNotEquals(0, store.currentLevel)
    }

    @Test
    fun theMenuShowsLevelsLocksStarsAndCountersOpensOpenLevelsAndKeepsItsPage() {
        store.updateLevelStars(1, 2)
        val controller = Robolectric.buildActivity(MenuGridView::class.java).setup()
        val menu = controller.get()
        idle()
        val pager = menu.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, menu.findViewById<LinearLayout>(R.id.viewPagerCountDots).childCount)
        assertEquals("2", menu.findViewById<TextView>(R.id.txt_menu_total_stars).text)
        assertEquals("5", menu.findViewById<View>(R.id.btn_menu_add_time).findViewById<TextView>(R.id.add_time_badge_text).text)

        // Page 0 of the pager is the first NumbersGridView; its positions 0 and 1 are read as the
        // open level 1 and a locked level.
        val grid = pager.getChildAt(0) as NumbersGridView
        val open = grid.findViewHolderForAdapterPosition(0)!!.itemView
        val locked = grid.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("1", open.findViewById<TextView>(R.id.level_num).text)
        // Each star is identified by the resource its drawable was created from, so 2 stars give
        // on, on, off.
        val stars = listOf(R.id.star_1, R.id.star_2, R.id.star_3).map { shadowOf(open.findViewById<ImageView>(it).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.star_on, R.drawable.star_on, R.drawable.star_off), stars)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.level_image).visibility)
        assertEquals(View.INVISIBLE, locked.findViewById<View>(R.id.level_num).visibility)

        locked.findViewById<View>(R.id.level_btn).performClick()
        assertNull(menu.started())
        open.findViewById<View>(R.id.level_btn).performClick()
        val level = shadowOf(menu).nextStartedActivity
        assertEquals(MainActivity::class.java.name, level.component!!.className)
        assertEquals(1, level.getIntExtra(GameConstants.EXTRA_LEVEL_ID, 0))
        menu.click(R.id.btn_menu_settings)
        assertEquals(SettingsActivity::class.java.name, menu.started())

        pager.currentItem = 2
        // pause, stop and destroy run in Android's order, and the second menu is built without a
        // saved-instance Bundle, so page 2 must come back from state the first menu stored.
        controller.pause().stop().destroy()
        assertEquals(2, start(MenuGridView::class.java).findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun settingsSwitchesPersistAndTheTextDialogsOpen() {
        val settings = start(SettingsActivity::class.java)
        val fragment = settings.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        // Each switch is clicked once and then read as off, so the test relies on all three
        // starting on.
        fragment.findPreference<SwitchPreference>("key_vibrate")!!.performClick()
        fragment.findPreference<SwitchPreference>("key_sound")!!.performClick()
        fragment.findPreference<SwitchPreference>("key_analytics")!!.performClick()
        assertFalse(store.isVibrationOn)
        assertFalse(store.isMusicOn)
        assertFalse(store.isAnalyticsEnabled)
        val again = start(SettingsActivity::class.java).supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        assertFalse(again.findPreference<SwitchPreference>("key_vibrate")!!.isChecked)

        fragment.findPreference<Preference>("key_terns_cond")!!.performClick()
        // The dialog is shown through a fragment transaction that is committed asynchronously, so
        // the looper must run before findFragmentByTag can see it.
        idle()
        val terms = settings.supportFragmentManager.findFragmentByTag("terms_cond_dialog") as TermsConditionsDialog
        // urls lists the URLSpan links in the text, so the terms text must carry exactly one link.
        assertEquals(1, terms.requireView().findViewById<TextView>(R.id.dialog_terms_text).urls.size)
    }

    @Test
    fun theShopOpensFromTheMenuAndAnswersUnpaid() {
        val menu = start(MenuGridView::class.java)
        menu.click(R.id.btn_menu_cart)
        assertEquals(PurchaseActivity::class.java.name, menu.started())
        val shop = start(PurchaseActivity::class.java)
        shop.click(R.id.btn_buy_remove_ads)
        val answer = shop.findViewById<TextView>(R.id.purchase_status_text).text.toString()
        assertTrue(answer, answer.startsWith("Store answer"))
        // Code 0 is BillingResponseCode.OK, so the status must report some other code, and the ad
        // flag must stay off.
        assertFalse(answer, answer.startsWith("Store answer 0:"))
        assertFalse(store.isAdRemoved)
    }

    @Test
    fun purchasesHandedToTheMenuRemoveAdsAndConsumeTheBundle() {
        val menu = start(MenuGridView::class.java)
        // billingManager is read by reflection after setAccessible, so a renamed or retyped field
        // fails only when this test runs.
        val billing = MenuGridView::class.java.getDeclaredField("billingManager").apply { isAccessible = true }.get(menu) as BillingManager
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

        billing.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"productId":"remove_ads","purchaseToken":"a"}""", "")))
        assertTrue(store.isAdRemoved)
        // No store is connected: the bundle's consumption fails and no counter changes.
        billing.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"productId":"bundle_xxl","purchaseToken":"b"}""", "")))
        assertEquals(5, store.findNextCount)
        // Reporting consumption of token "b", the bundle's token above, is what finally raises
        // both counters, taking the find-next count from 5 to 60.
        billing.onConsumeResponse(ok, "b")
        assertEquals(60, store.findNextCount)
        assertEquals(60, store.addTimeCount)
    }
}
