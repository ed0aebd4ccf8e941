/*
 * Drives MainActivity through Robolectric as a player would. start builds it with a level number,
 * play also waits out the three-second countdown, tap sends tile numbers through the page's
 * JavaScript interface, and the assertions read views, toasts, dialogs, the last loaded URL and
 * the level store. Every helper that acts idles the looper afterwards, so posted work has run
 * before the next check. The numbers used imply nine tiles and a 60 s limit for level 1, ten tiles
 * for level 2, sixteen for level 9, and five credits of each kind to begin with.
 */
package game

import android.content.Intent
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.constants.GameConstants
import app.dialogs.BaseDialogFragment
import app.dialogs.LevelDoneDialog
import feedback.WebBridge
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.MainActivity
import numbers.game.mlksoft.net.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Playing a level: MainActivity with its presenter, timer, countdown and dialogs. */
@RunWith(RobolectricTestRunner::class)
class GameTest : AppTest() {
    /**
     * setup runs create, start and resume, so the countdown is already running when this returns.
     */
    private fun start(level: Int) = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(GameConstants.EXTRA_LEVEL_ID, level)
    ).setup()

    // Starts the level and lets its countdown run out.
    private fun play(level: Int): MainActivity {
        val game = start(level).get()
        idle(3)
        return game
    }

    private fun MainActivity.tap(numbers: IntRange) {
        // Numbers go one at a time, as strings, to the interface object registered under the name
        // Android.
        val bridge = shadowOf(findViewById<WebView>(R.id.web_view)).getJavascriptInterface("Android") as WebBridge
        numbers.forEach { bridge.sendPressed(it.toString()) }
        idle()
    }

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    // The timer's mm:ss in seconds. Robolectric's frames move its clock on by a few ms, so a
    // restarted timer may show one second less.
    private fun View.secondsLeft() = text(R.id.message_text).split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * Returns null when no fragment has that tag, for example after the dialog is dismissed.
     */
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as BaseDialogFragment?

    private fun MainActivity.levelDone() = dialog(BaseDialogFragment.levelDoneTag()) as LevelDoneDialog

    /**
     * javascript: calls are recorded too, so this shows the latest script the game ran, not only
     * the page it loaded.
     */
    private fun MainActivity.page() = shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun playingALevelToItsEndGivesStarsSavesThemAndUnlocksTheNext() {
        val game = play(1)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.web_view).visibility)
        assertEquals("file:///android_asset/level.html?tales=9", game.page())
        game.tap(1..4)
        // After tiles 1 to 4, the counter shows the next tile over the tile count.
        assertEquals("Next: 5 / 9", game.window.decorView.text(R.id.next_number_text))
        game.tap(5..9)
        val done = game.levelDone()
        assertEquals(LevelDoneDialog.Outcome.DONE, done.outcome)
        assertEquals("Level 1 done!", done.requireView().text(R.id.level_done_text))
        // Finishing with about 60 s left is above both star bounds, so the level earns three
        // stars.
        assertEquals(3, store.getLevel(1)!!.starsEarned)
        assertEquals(3, store.totalStars)
        assertEquals(GameConstants.STATUS_OPEN, store.getLevel(2)!!.status)
        done.requireView().click(R.id.btn_dialog_next_level)
        // The next-level button starts a new MainActivity for level 2 and finishes this one.
        assertEquals(2, shadowOf(game).nextStartedActivity.getIntExtra(GameConstants.EXTRA_LEVEL_ID, 0))
        assertTrue(game.isFinishing)
    }

    @Test
    fun aTapOutOfOrderIsRefusedWithAToast() {
        val game = play(1)
        // A wrong tap is refused with a toast and does not move the counter, as the last assertion
        // shows.
        game.tap(2..2)
        assertEquals("Wrong number: 2", ShadowToast.getTextOfLatestToast())
        game.tap(1..1)
        game.tap(3..3)
        assertEquals("Wrong number: 3", ShadowToast.getTextOfLatestToast())
        assertEquals("Next: 2 / 9", game.window.decorView.text(R.id.next_number_text))
    }

    @Test
    fun starsFollowTheTimeLeftNeverDropAndUnlockOnlyWithEnoughStars() {
        val game = play(1)
        idle(45) // 15 s left, not above the one-star bound of 20
        game.tap(1..9)
        assertEquals(1, store.getLevel(1)!!.starsEarned)
        assertEquals(GameConstants.STATUS_LOCKED, store.getLevel(2)!!.status) // level 2 needs 2 stars
        // With the next level locked, the button shows a toast and starts nothing.
        game.levelDone().requireView().click(R.id.btn_dialog_next_level)
        assertEquals("Level closed: not enough stars earned", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(game).nextStartedActivity)

        // Repeat resets the tile counter to 1.
        game.levelDone().requireView().click(R.id.btn_dialog_repeat)
        assertEquals("Next: 1 / 9", game.window.decorView.text(R.id.next_number_text))
        idle(25) // 35 s left: between the bounds
        game.tap(1..9)
        assertEquals(2, store.getLevel(1)!!.starsEarned)
        assertEquals(GameConstants.STATUS_OPEN, store.getLevel(2)!!.status)

        game.levelDone().requireView().click(R.id.btn_dialog_repeat)
        // With 10 s left this run earns one star, but the saved stars stay at the best result, 2,
        // and the total counts each level's best only once.
        idle(50)
        game.tap(1..9)
        assertEquals(2, store.getLevel(1)!!.starsEarned)
        assertEquals(2, store.totalStars)
    }

    @Test
    fun theCountdownSurvivesLeavingAndRecreationAndPlayGetsTheFullTime() {
        // Leaving and coming back one second into the countdown must neither lose it nor start the
        // timer early: three seconds in all later, there is no level-done dialog and play has the
        // full minute.
        val left = start(1)
        idle(1)
        left.pause().stop().restart().start().resume()
        idle(2)
        assertNull(left.get().dialog(BaseDialogFragment.levelDoneTag()))
        assertTrue(left.get().window.decorView.secondsLeft() >= 59)

        val rotated = start(2)
        idle(1)
        // Recreating the activity mid-countdown keeps the countdown going; when it ends, the new
        // activity shows the page loaded for level 2's ten tiles, and the page takes taps.
        val game = rotated.recreate().get()
        idle(2)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.web_view).visibility)
        assertEquals("file:///android_asset/level.html?tales=10", game.page())
        game.tap(1..1)
        assertEquals("Next: 2 / 10", game.window.decorView.text(R.id.next_number_text))
    }

    @Test
    fun theTimerRunningOutShowsTheTimeoutDialog() {
        val game = play(1)
        // 61 s is past level 1's 60 s limit.
        idle(61)
        val done = game.levelDone()
        assertEquals(LevelDoneDialog.Outcome.TIMEOUT, done.outcome)
        assertEquals("Time is up!", done.requireView().text(R.id.level_done_text).trim())
        assertEquals(View.VISIBLE, done.requireView().findViewById<View>(R.id.level_done_timeout_img).visibility)
    }

    @Test
    fun aBonusLevelAddsFiveToBothCountersOnlyWithoutARestart() {
        // Level 9 is opened in the store so it can be played without earning it first.
        store.addLevelPair(9, Pair(GameConstants.KEY_STATUS, GameConstants.STATUS_OPEN))
        val game = play(9)
        game.tap(1..16)
        assertEquals(LevelDoneDialog.Outcome.DONE_BONUS_REWARD, game.levelDone().outcome)
        // The first completion raises both credit counts from 5 to 10, and the add-time badge
        // shows the new count.
        assertEquals(10, store.findNextCount)
        assertEquals(10, store.addTimeCount)
        assertEquals("10", game.window.decorView.text(R.id.add_time_badge_text))

        // Replaying the bonus level finishes without a reward and leaves both counts at 10.
        game.levelDone().requireView().click(R.id.btn_dialog_repeat)
        game.tap(1..16)
        assertEquals(LevelDoneDialog.Outcome.DONE_BONUS_NO_REWARD, game.levelDone().outcome)
        assertEquals(10, store.findNextCount)
    }

    @Test
    fun addTimeSpendsOneCreditWhileUnderTheLimitAndOffersCreditsAtZero() {
        val game = play(1)
        val screen = game.window.decorView
        screen.click(R.id.add_time_image) // 60 s left: 70 s would pass the level's limit
        assertEquals("No need to add time", ShadowToast.getTextOfLatestToast())
        // The refused tap costs nothing.
        assertEquals(5, store.addTimeCount)
        // After 20 s about 40 s are left, so 10 more fit under the limit.
        idle(20)
        val secondsLeft = screen.secondsLeft()
        screen.click(R.id.add_time_image)
        assertEquals(4, store.addTimeCount)
        assertEquals("4", screen.text(R.id.add_time_badge_text))
        // A gain of 9 to 10 s allows for the clock moving during the click.
        assertTrue(screen.secondsLeft() - secondsLeft in 9..10)

        // At zero credits, the tap opens the buy-credits dialog instead.
        store.setAddTimeCount(0)
        screen.click(R.id.add_time_image)
        assertNotNull(game.dialog(BaseDialogFragment.buyCreditsTag))
    }

    @Test
    fun theBuyCreditsDialogLeadsToTheShopAndBackThePlayGoesOn() {
        store.setAddTimeCount(0)
        val controller = start(1)
        idle(3)
        val game = controller.get()
        val screen = game.window.decorView
        screen.click(R.id.add_time_image)
        // The page is told by a script call that a dialog is showing.
        assertEquals("javascript:dialogShown()", game.page())
        game.dialog(BaseDialogFragment.buyCreditsTag)!!.requireView().click(R.id.btn_buy_credit)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        // The player spends five seconds in the shop. On return, the page hears that the dialog
        // went away, and the timer runs again, dropping 5 to 6 s over the next 5.
        controller.pause().stop()
        idle(5)
        controller.restart().start().resume()
        assertEquals("javascript:dialogDismissed()", game.page())
        val back = screen.secondsLeft()
        idle(5)
        assertTrue(back - screen.secondsLeft() in 5..6)
    }

    @Test
    fun findNextSpendsOneAndHighlightsTheNextTileOncePerTap() {
        val game = play(1)
        val screen = game.window.decorView
        screen.click(R.id.find_next_number_image)
        assertEquals(4, store.findNextCount)
        // The first find-next tap spends one credit and highlights tile 1.
        assertEquals("javascript:highlightTale(1)", game.page())
        // A second tap before that tile is found costs nothing.
        screen.click(R.id.find_next_number_image)
        assertEquals(4, store.findNextCount)
        game.tap(1..1)
        // Once tile 1 is found, find-next charges again and points at tile 2.
        screen.click(R.id.find_next_number_image)
        assertEquals(3, store.findNextCount)
        assertEquals("3", screen.text(R.id.find_next_number_badge_text))
        assertEquals("javascript:highlightTale(2)", game.page())

        store.setFindNextCount(0)
        // Finding tile 2 gives find-next a new tile to look for, so the empty balance is what
        // opens the dialog.
        game.tap(2..2)
        screen.click(R.id.find_next_number_image)
        assertNotNull(game.dialog(BaseDialogFragment.buyCreditsTag))
    }

    @Test
    fun pauseKeepsProgressAndTimeLeftAcrossResumeAndReturnAndRepeatStartsOver() {
        val controller = start(1)
        idle(3)
        val game = controller.get()
        val screen = game.window.decorView
        game.tap(1..3)
        idle(10)
        // Pausing saves the three tiles found and freezes the timer, as the equal readings 10 s
        // apart show.
        screen.click(R.id.btn_pause)
        assertNotNull(game.dialog(BaseDialogFragment.pauseDialogTag))
        assertEquals(3, store.getLevel(1)!!.progress)
        val pausedAt = screen.secondsLeft()
        idle(10)
        assertEquals(pausedAt, screen.secondsLeft())
        game.dialog(BaseDialogFragment.pauseDialogTag)!!.requireView().click(R.id.btn_dialog_resume)
        assertNull(game.dialog(BaseDialogFragment.pauseDialogTag))
        // After resume the timer runs again, losing 5 to 6 s over 5.
        idle(5)
        val leftAt = screen.secondsLeft()
        assertTrue(pausedAt - leftAt in 5..6)

        // After the screen is destroyed, playing level 1 again continues from tile 4 with about
        // the time that was left when the player left.
        controller.pause().stop().destroy()
        val again = play(1)
        val screenAgain = again.window.decorView
        assertEquals("Next: 4 / 9", screenAgain.text(R.id.next_number_text))
        assertTrue(leftAt - screenAgain.secondsLeft() in 0..1)
        screenAgain.click(R.id.btn_pause)
        // Repeat from the pause dialog starts the level over with the full time.
        again.dialog(BaseDialogFragment.pauseDialogTag)!!.requireView().click(R.id.btn_dialog_repeat)
        assertEquals("Next: 1 / 9", screenAgain.text(R.id.next_number_text))
        assertTrue(screenAgain.secondsLeft() >= 59)
    }

    @Test
    fun theSoundButtonTurnsTheSoundOffAndOnAndTheCartOpensTheShop() {
        val game = play(1)
        val screen = game.window.decorView
        assertTrue(store.isMusicOn)
        // Each press of the sound button flips the stored music setting.
        screen.click(R.id.btn_sound)
        assertFalse(store.isMusicOn)
        screen.click(R.id.btn_sound)
        assertTrue(store.isMusicOn)
        // The cart button opens the shop.
        screen.click(R.id.btn_cart)
        assertEquals(PurchaseActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun adsShowUntilRemovedAndScreensAreTrackedWhileAnalyticsIsOn() {
        val free = play(1)
        // Free play shows the ad view, and with analytics on by default the screen is logged.
        assertEquals(View.VISIBLE, free.findViewById<View>(R.id.adView).visibility)
        assertTrue(ShadowLog.getLogsForTag("GameService").any { it.msg.contains("MainActivity_1") })

        // With analytics off and ads removed, the second game hides the ad view, and the log count
        // stays at the one line from the first game because ShadowLog keeps every line logged
        // during the test.
        store.toggleAnalytics()
        store.setAdRemoved()
        val paid = play(1)
        assertEquals(View.GONE, paid.findViewById<View>(R.id.adView).visibility)
        assertEquals(1, ShadowLog.getLogsForTag("GameService").count { it.msg.contains("MainActivity_1") })
    }
}
