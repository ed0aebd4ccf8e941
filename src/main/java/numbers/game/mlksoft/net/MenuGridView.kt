/*
 * Shows the level menu as a paged grid with a row of dot indicators, the player's total stars, and
 * badge counts on two helper buttons. It also opens the settings or store screen on click.
 * onCreate wires the views, and starts a BillingManager only when a network is up and the store
 * says a purchase check is due. That manager's GridUpdateListener writes purchase results back
 * into the LevelStore. onResume rebuilds the pager adapter and restores the last page that onPause
 * saved in SharedPreferences, and onDestroy detaches the listener and ends the billing connection.
 */
package numbers.game.mlksoft.net

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

import adapters.GridPagerAdapter
import services.ActivityTracker
import billing.BillingManager
import app.levels.LevelStore

import net.mlksoft.numbers.game.free.R

import numbers.game.mlksoft.net.customviews.ImageButtonAddFindNextNumber
import numbers.game.mlksoft.net.customviews.ImageButtonAddTimeIntervals

class MenuGridView : AppCompatActivity(), View.OnClickListener {

    private var pager : ViewPager? = null
    private var totalStarsView: TextView? = null
    private var playerData: LevelStore? = null
    private var preferences: SharedPreferences? = null
    /**
     * pagerKey is used both as the SharedPreferences file name and as the key of the saved page
     * index inside that file.
     */
    private val pagerKey = "viewPager"

    private var timeBadgeView: TextView? = null
    private var findBadgeView: TextView? = null
    /**
     * Set from the adapter count in onResume; while it is 0, updateDots creates and shows no dots.
     */
    private var pageCount = 0
    private var dotsLayout: LinearLayout? = null
    private var updateListener: GridUpdateListener? = null
    private var billingManager: BillingManager? = null
    private var adLoadingContainer: FrameLayout? = null
    /**
     * Dot images are created on the first updateDots call that has pages and reused on later
     * calls; the list is set to null in onDestroy.
     */
    private var dotViews: ArrayList<ImageView>? = ArrayList()
    private val dotLayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT)

    private var pageChangeListener : ViewPager.OnPageChangeListener? = null
    private var activityTracker: ActivityTracker? = null

    /**
     * Receives billing callbacks and keeps its own reference to the store, so detach can drop it
     * when the activity is destroyed.
     */
    inner class GridUpdateListener(mplayerData: LevelStore?): BillingManager.BillingUpdateListener {

        private var logTag = "Grid.UpdateListener"
        private var playerData: LevelStore? = mplayerData

        override fun onPurchasesUpdated(purchases: List<Purchase>) {

            for (purchase in purchases) {
                // Only the first SKU of each purchase is checked, and SKUs not listed here are
                // ignored.
                when (purchase.skus[0]) {
                    "remove_ads" -> {
                        Log.d(logTag, "You are Premium! Congratulations!!!")
                        playerData!!.setAdRemoved()
                    }
                    "bundle_xxl" -> {
                        Log.d(logTag, "Bundle XXL. Consuming it.")
                        // The bundle is consumed first; its contents are granted in
                        // onConsumeFinished once the consume result comes back.
                        billingManager!!.consumePurchase(purchase.purchaseToken)
                    }
                }
            }
            // Cleared after every update, even an empty one, so a later onCreate won't start
            // billing again until something sets the flag back.
            playerData!!.setPurchaseCheckDue(false)
            hideAdProgress()
        }

        override fun onConsumeFinished(token: String, result: Int) {

            Log.d(logTag, "Consumption finished. Purchase token: $token, result: $result")

            if (result == BillingClient.BillingResponseCode.OK) {
                Log.d(logTag, "Consumption successful. Provisioning.")
                // A successful consume passes 60 to both helper-count setters; the menu badges
                // show the new values at the next onResume.
                playerData?.setFindNextCount(60)
                playerData?.setAddTimeCount(60)
            } else {
                Log.d(logTag, "Error. consuming bundle xxl")
            }
        }

        /**
         * The progress container is shown when billing starts loading and hidden again at the end
         * of onPurchasesUpdated.
         */
        override fun onLoadingStarted() {
            showAdProgress()
        }

        /**
         * After this, onConsumeFinished's safe calls skip provisioning because the store reference
         * is gone.
         */
        fun detach() {
            playerData = null
        }
    }

    /**
     * Rebuilds the indicator row by removing every dot and re-adding each one, with the selected
     * drawable only at currIndex. For example, pageCount 3 and currIndex 1 give unselected,
     * selected, unselected.
     */
    private fun updateDots(currIndex: Int) {

        dotsLayout?.removeAllViews()
        if (dotViews!!.isEmpty() && pageCount > 0) {
            var i = 0
            // A do-while runs its body once before testing, so the pageCount > 0 guard is what
            // keeps it from adding a dot when there are no pages.
            do {
                dotViews!!.add(ImageView(this))
            } while (++i < pageCount)
        }
        if (pageCount > 0) {
            var index = 0
            do {
                dotViews!![index].setImageDrawable(ContextCompat.getDrawable(
                    this,
                    if (index == currIndex)
                        R.drawable.pager_indicator_selected
                    else
                        R.drawable.pager_indicator_unselected))

                dotsLayout!!.addView(dotViews!![index], dotLayoutParams)
            } while (++index < pageCount)
        }
    }

    /**
     * Returns true only for a connected Wi-Fi or cellular network; other transports such as
     * Ethernet count as unavailable.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager: ConnectivityManager =
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // NetworkCapabilities via activeNetwork needs API 23 (M), so older devices use the
        // NetworkInfo type check instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null)
                return activeNetworkInfo.isConnected &&
                        (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.type ||
                        ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.type)
        } else {
            val network: Network = connectivityManager.activeNetwork ?: return false
            val activeNetwork: NetworkCapabilities =
                connectivityManager.getNetworkCapabilities(network) ?: return false
            return activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
        // Reached only on the pre-M path when there is no active NetworkInfo.
        return false
    }

    private fun hideAdProgress() {
        if (adLoadingContainer != null) adLoadingContainer?.visibility = View.GONE
    }

    private fun showAdProgress() {
        if (adLoadingContainer != null) adLoadingContainer?.visibility = View.VISIBLE
    }

    /**
     * Only the settings and cart buttons launch an activity; any other view returns before
     * startActivity.
     */
    override fun onClick(v: View) {
        val starter: Intent

        when(v.id) {
            R.id.btn_menu_settings -> {
                starter = Intent(this, SettingsActivity::class.java)
            }

            R.id.btn_menu_cart -> {
                starter = Intent(this, PurchaseActivity::class.java)
            }

            else -> return
        }
        startActivity(starter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_layout)
        preferences = getSharedPreferences(pagerKey, MODE_PRIVATE)
        pager = findViewById(R.id.viewPager)

        playerData = (application as NumbersApplication).levelRepository
        totalStarsView = findViewById(R.id.txt_menu_total_stars)
        findViewById<ImageButton>(R.id.btn_menu_settings)
            .setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_menu_cart)
            .setOnClickListener(this)
        dotsLayout = findViewById(R.id.viewPagerCountDots)
        adLoadingContainer = findViewById(R.id.adLoadingProgressBarContainerGrid)

        // Both helper buttons start disabled and dimmed to 0.6 alpha; their badge TextViews are
        // kept so onResume can fill in the counts.
        val timeButton = findViewById<ImageButtonAddTimeIntervals>(R.id.btn_menu_add_time)
        timeButton.isEnabled = false
        timeButton.alpha = 0.6f
        val findNextButton = findViewById<ImageButtonAddFindNextNumber>(R.id.btn_menu_find_next)
        findNextButton.isEnabled = false
        findNextButton.alpha = 0.6f

        timeBadgeView = timeButton.getBadgeTextView()
        findBadgeView = findNextButton.getBadgeTextView()

        // Margins are in pixels, giving 4 on each side of every dot.
        dotLayoutParams.setMargins(4, 0, 4, 0)

        // Only page selection is handled; it redraws the dots so the indicator follows swipes.
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            }
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageSelected(position: Int) {
                updateDots(position)
            }
        }

        pager?.addOnPageChangeListener(pageChangeListener!!)

        // Hidden by default; GridUpdateListener.onLoadingStarted is what shows it.
        hideAdProgress()
        // Billing starts only when online and when the store flags a check as due, so ordinary
        // visits to the menu open no billing connection.
        if (isNetworkAvailable() && playerData != null && playerData!!.isPurchaseCheckDue()) {
            updateListener = GridUpdateListener(playerData)
            billingManager = BillingManager(this, updateListener)

            billingManager!!.startConnection()
        }

        activityTracker = (application as NumbersApplication).gameService
        activityTracker?.track("MenuGridView", this)
    }

    override fun onDestroy() {

        // The listener is detached before the connection ends, so any callback after this point
        // finds no store to modify.
        updateListener?.detach()
        updateListener = null
        billingManager?.endConnection()
        billingManager = null
        super.onDestroy()
        dotViews?.clear()
        dotViews = null
        dotsLayout?.removeAllViews()
        // Copied to a local val so the let block works on a stable value of the mutable property.
        val listener = pageChangeListener
        listener?.let {
            pager?.removeOnPageChangeListener(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // The current page is saved on every pause, so onResume returns to it; apply writes the
        // value asynchronously.
        pager?.let{
            preferences?.edit()?.putInt(pagerKey, it.currentItem)?.apply()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs only when a store exists; a fresh adapter on each resume picks up stars and counts
        // changed on other screens.
        playerData?.let{
            val adapt: GridPagerAdapter = GridPagerAdapter(this, it)
            pager?.adapter = adapt
            pageCount = adapt.count

            totalStarsView?.text = it.totalStars.toString()
            timeBadgeView?.text = playerData!!.addTimeCount.toString()
            findBadgeView?.text = playerData!!.findNextCount.toString()

            // Defaults to page 0 when nothing is saved yet. The dots are drawn before
            // setCurrentItem, so they match even if onPageSelected does not fire for a page that
            // is already current.
            val desiredPage = preferences!!.getInt(pagerKey, 0)
            updateDots(desiredPage)
            pager?.setCurrentItem(desiredPage)
        }
    }
}
