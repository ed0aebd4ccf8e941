/*
 * Runs one numbers level inside a WebView and surrounds it with native controls, a countdown,
 * dialogs and ads. onCreate reads the level id, takes the GameViewModel, its LevelController
 * presenter and a WebBridge that page scripts reach as "Android". It then starts a new countdown,
 * restarts one still running from 2, or loads the page at once. The buttons stay disabled until
 * onResumeGame or that last case, and the page is sent notices through javascript: URLs.
 * currentDialog records the dialog most recently shown, and findNextRequested carries state
 * between find-next taps.
 */
package numbers.game.mlksoft.net

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import app.dialogs.BaseDialogFragment
import app.dialogs.BuyCreditsDialog
import app.dialogs.LevelDoneDialog
import app.dialogs.PauseDialog
import app.levels.Level
import databinding.ActivityMainBinding
import feedback.GameViewModel
import feedback.LinkOpeningWebViewClient
import feedback.WebBridge
import gameplay.LevelController
import grid.GridCallbacks
import net.mlksoft.numbers.game.free.R
import services.ActivityTracker
import utils.AdController
import app.constants.GameConstants
import utils.GameController

import numbers.game.mlksoft.net.customviews.ImageButtonAddFindNextNumber
import numbers.game.mlksoft.net.customviews.ImageButtonAddTimeIntervals

class MainActivity : AppCompatActivity(), GridCallbacks, View.OnClickListener, GameController.Listener {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    private var nextNumberTextView: TextView? = null
    private var intervalBadgeTextView: TextView? = null
    private var findNextBadgeTextView: TextView? = null

    private var messageTextView: TextView? = null

    /**
     * Readable from outside but assigned only in this class; it is nulled in onDestroy, so later
     * callers get null.
     */
    var gamePresenter: LevelController? = null
        private set

    private var currentToast: Toast? = null

    private var cartButton: ImageButton? = null
    private var soundButton: ImageButton? = null
    private var addTimeButton: ImageButtonAddTimeIntervals? = null
    private var pauseToggleButton: ToggleButton? = null
    private var findNextNumberButton: ImageButtonAddFindNextNumber? = null

    /**
     * Set by the three show methods and cleared only by closeDialog; removeDialog does not touch
     * it.
     */
    private var currentDialog: BaseDialogFragment? = null

    /**
     * False at start and after resetFindNextRequested; each find-next tap passes it to
     * consumeExtra and then sets it true.
     */
    private var findNextRequested = false

    private var levelInfo: Level? = null
    private var jsBridge: WebBridge? = null
    private var adController: AdController? = null


    private var gameViewModel: GameViewModel? = null

    private var sessionTracker: ActivityTracker? = null

    private val logTag = "[${javaClass.simpleName}] "
    private val initialCountdownValue = -1 // -1 keeps the countdown's default start value

    /**
     * Does nothing when the view model or its repository is null.
     */
    override fun saveLevelValue(levelId: Int, pair: Pair<*, *>) {
        gameViewModel?.levelRepository?.addLevelPair(levelId, pair)
    }

    override fun isDialogShown(): Boolean {
        // False when no dialog has been recorded, and false again once the recorded fragment is no
        // longer added.
        return currentDialog?.isAdded ?: false
    }

    override fun exitLevel() = finish()

    override fun onBackPressed() {
        // ClearHistoryWebViewClient wipes history after every finished page load, which limits
        // what goBack can reach.
        if (webView?.canGoBack() == true)
            webView?.goBack()
        else
            super.onBackPressed()
    }

    override fun getContext(): Context = this


    private fun getInitialScale(): Int {
        return 1
    }

    /**
     * Also used by reloadWebView. It leaves the view invisible, so the page stays hidden until
     * onResumeGame or the direct-start branch of onCreate shows it.
     */
    private fun configureWebView(webView: WebView?, levelInfo: Level?, jsBridge: WebBridge?) {
        webView?.visibility = View.INVISIBLE
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.webViewClient = LinkOpeningWebViewClient()
        webView?.setInitialScale(getInitialScale())
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.loadUrl(levelInfo?.url)
        // Returning true for ACTION_MOVE consumes drag events in the listener, so the page never
        // receives them; taps still pass through.
        webView?.setOnTouchListener { _, motionEvent ->
            motionEvent.action == MotionEvent.ACTION_MOVE
        }
        // The bridge object is exposed to page JavaScript as the global name "Android".
        webView?.addJavascriptInterface(jsBridge, "Android")
        // Replaces the client set above, so ClearHistoryWebViewClient is the one in effect after
        // this method.
        webView?.webViewClient = ClearHistoryWebViewClient(webView)

        // Disable long clicks on the web view
        webView?.setOnLongClickListener { true }
        webView?.isLongClickable = false
        webView?.isHapticFeedbackEnabled = false
    }


    /**
     * Reverses the startup state: shows the page, lets the presenter follow lifecycle calls again
     * (reloadWebView turned that off) and enables the controls.
     */
    override fun onResumeGame() {
        webView?.visibility = View.VISIBLE
        gamePresenter?.setIgnoreLifecycle(false)
        gamePresenter?.onResume()
        enableButtons()
    }

    /**
     * Acts only when a dialog is recorded; it dismisses it, forgets it and tells the page through
     * dialogDismissed().
     */
    override fun closeDialog() {
        currentDialog?.let {
            it.dismiss()
            currentDialog = null
            webView?.loadUrl("javascript:dialogDismissed()")
        }
    }

    /**
     * Reuses the fragment found by tag or creates one. If it is already visible, nothing happens;
     * if it is added but not visible, it is dismissed first so show can add it again.
     */
    override fun showPauseDialog() {
        val fm = supportFragmentManager
        var dialog = fm.findFragmentByTag(BaseDialogFragment.pauseDialogTag) as BaseDialogFragment?

        if (dialog?.isVisible == true) {
            return
        }
        if (dialog == null) {
            dialog = PauseDialog.create()
        }
        if (dialog.isAdded) {
            dialog.dismiss()
        }
        // The page is told before the dialog appears.
        webView?.loadUrl("javascript:dialogShown()")
        currentDialog = dialog
        dialog.show(fm, BaseDialogFragment.pauseDialogTag)

    }

    override fun showBuyCreditsDialog() {
        // Unlike the pause dialog, this guard checks whichever dialog is recorded, so any visible
        // dialog blocks this one.
        if (currentDialog?.isVisible == true) {
            return
        }
        val fm = supportFragmentManager
        var dialog =
            fm.findFragmentByTag(BaseDialogFragment.buyCreditsTag) as BaseDialogFragment?
        if (dialog == null) {
            dialog = BuyCreditsDialog.create()
        }

        if (dialog.isAdded) {
            dialog.dismiss()
        }
        webView?.loadUrl("javascript:dialogShown()")
        currentDialog = dialog
        dialog.show(fm, BaseDialogFragment.buyCreditsTag)
    }

    override fun setFindNextCount(number: Int) {
        // These setters post to the UI thread so they can be called from any thread; setTitle,
        // setTimeLimit and setTimeLeft touch views directly and must run on the main thread.
        runOnUiThread {
            findNextBadgeTextView?.text = number.toString()
        }
    }

    /**
     * The string is formatted on the calling thread; only the view update is posted. For example,
     * 3 and 25 are passed as the two placeholder arguments.
     */
    override fun showNextNumber(nextNumber: Int, totalNumbers: Int) {
        val text = getString(R.string.next_number_placeholder, nextNumber, totalNumbers)
        runOnUiThread { nextNumberTextView?.text = text }
    }

    override fun showLevelDone(reason: LevelDoneDialog.Outcome) {
        // The return inside let exits showLevelDone itself, so no level-done dialog is shown while
        // isVisible holds for the current one.
        currentDialog?.let { if (it.isVisible) return }
        val fm = supportFragmentManager
        // Unlike the pause and buy-credits dialogs, this path sends no dialogShown() to the page.
        var dialog = fm.findFragmentByTag(BaseDialogFragment.levelDoneTag()) as LevelDoneDialog?
        if (dialog == null) {
            dialog = LevelDoneDialog.create()
        }
        if (dialog.isAdded) {
            dialog.dismiss()
        }

        // The outcome is set before show so the dialog has it when it is displayed.
        dialog.outcome = reason
        currentDialog = dialog
        dialog.show(fm, BaseDialogFragment.levelDoneTag())

    }

    override fun showToast(messageId: Int, concatText: String) {
        // Cancelling the previous toast keeps rapid messages from queuing; each new one replaces
        // the last.
        currentToast?.cancel()
        // concatText is appended directly after the resource string with no separator.
        currentToast = Toast.makeText(this, getString(messageId) + concatText, Toast.LENGTH_SHORT)
        currentToast?.show()
    }

    override fun setAddTimeCount(count: Int) {
        val countText = count.toString()
        runOnUiThread { intervalBadgeTextView?.text = countText }
    }

    override fun setTitle(txt: String) {
        messageTextView?.text = txt
    }

    /**
     * Title and message share one view, so the later call wins.
     */
    override fun setMessage(message: String) = setTitle(message)

    override fun clearHighlights() {
        webView?.loadUrl("javascript:clearLevelHighlights()")
    }

    override fun setTimeLimit(max: Int) {
        // With max set to 60, setTimeLeft(15) fills a quarter of the bar.
        progressBar?.max = max
    }

    override fun setTimeLeft(seconds: Int) {
        progressBar?.progress = seconds
    }

    override fun reloadWebView() {
        // Lifecycle calls are ignored while the page reloads hidden; onResumeGame turns them back
        // on.
        gamePresenter?.setIgnoreLifecycle(true)
        configureWebView(webView, levelInfo, jsBridge)
    }

    override fun resetFindNextRequested() {
        findNextRequested = false
    }

    /**
     * Removes the fragment by tag through a transaction.
     */
    override fun removeDialog(dialogBaseTag: String) {
        val fm = supportFragmentManager
        val dialog = fm.findFragmentByTag(dialogBaseTag) as BaseDialogFragment?
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE stops screenshots and screen recording of this window when the resource flag
        // is true.
        if (resources.getBoolean(R.bool.IS_WINDOW_SECURE)) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        val binding = DataBindingUtil.setContentView<ActivityMainBinding>(this, R.layout.activity_main)

        // Callers must always put EXTRA_LEVEL_ID; a missing extra makes this cast to non-null
        // Int throw.
        val levelNumber = intent.getSerializableExtra(GameConstants.EXTRA_LEVEL_ID) as Int

        // Get or create the ViewModel
        val vm = ViewModelProvider(this)[GameViewModel::class.java]
        gameViewModel = vm
        val repo = vm.levelRepository

        // Null when the repository is null; the page URL then comes from a null level.
        levelInfo = repo?.getLevel(levelNumber)

        // Presenter from ViewModel
        gamePresenter = vm.obtainPresenter(this, levelNumber)
        // The !! throws if the view model returns no presenter.
        jsBridge = WebBridge(gamePresenter!!)

        progressBar = binding.progressBar
        nextNumberTextView = binding.nextNumberText
        messageTextView = binding.messageText
        soundButton = binding.soundButton
        addTimeButton = binding.addTimeButton
        pauseToggleButton = binding.pauseButton
        findNextNumberButton = binding.findNextNumberButton
        cartButton = binding.cartButton
        webView = binding.webView

        // Controls stay off during the countdown; onResumeGame or the direct-start branch below
        // turns them on.
        disableButtons()

        val countdownText = binding.mainCountdownTextview
        val levelNumText = binding.mainCountdownLevelNum
        val countdownLayout = binding.mainCountdownContainer


        run {
            intervalBadgeTextView = addTimeButton?.getBadgeTextView()
            findNextBadgeTextView = findNextNumberButton?.getBadgeTextView()
            addTimeButton?.getClickableView()?.setOnClickListener(this)
            findNextNumberButton?.getClickableView()?.setOnClickListener(this)
        }
        cartButton?.setOnClickListener(this)
        soundButton?.setOnClickListener(this)
        pauseToggleButton?.setOnClickListener(this)

        pauseToggleButton?.isChecked = repo != null && !repo.isMusicOn
        // The controller is stored in the ViewModel, which outlives activity recreation, so three
        // cases follow.
        val gameListener = vm.listener
        // First start: a new controller runs the countdown. Since initialCountdownValue is -1,
        // setStartValue is skipped and the page is not loaded here.
        if (gameListener == null) {
            GameController().also {
                vm.listener = it
                levelNumText.text =
                    resources.getString(R.string.countdown_level_id, levelInfo?.id)
                if (initialCountdownValue != -1) {
                    it.setStartValue(initialCountdownValue)
                }
                it.attachViews(countdownLayout, countdownText)
                it.setCallback(this)
                it.start()
            }
        } else if (gameListener.isRunning()) {
            levelNumText.text =
                resources.getString(R.string.countdown_level_id, levelInfo?.id)
            gameListener.attachViews(countdownLayout, countdownText)
            gameListener.setCallback(this)
            gameListener.setStartValue(2)
            gameListener.start()
            gamePresenter?.resetTimer()
        } else {
            configureWebView(webView, levelInfo, jsBridge)
            countdownLayout.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            gamePresenter?.setIgnoreLifecycle(false)
            enableButtons()
        }
        val isAdRemoved = repo?.isAdRemoved
        Log.d(logTag, "init: free version. isAdRemoved = $isAdRemoved")
        // Comparing with false excludes null, so no ad controller is made when the repository is
        // missing.
        if (isAdRemoved == false) {
            val adView = binding.mainAdsLayout.findViewById<View>(R.id.adView)
            adController = AdController(this, adView)
        }

        if (gamePresenter?.isPaused == true) {
            gamePresenter?.showLevel()
        }


        // The cast throws if the application object is not a NumbersApplication.
        sessionTracker = (application as NumbersApplication).gameService
        sessionTracker?.track("MainActivity_$levelNumber", this)
    }

    override fun onClick(v: View) {
        // add_time_image and find_next_number_image are the inner clickable views of the two badge
        // buttons wired in onCreate.
        when (v.id) {
            R.id.add_time_image -> gamePresenter?.addTime()
            R.id.btn_cart -> startActivity(
                Intent(
                    this@MainActivity,
                    PurchaseActivity::class.java
                )
            )

            R.id.btn_sound -> {
                gameViewModel?.levelRepository?.toggleMusic()
                gamePresenter?.reloadSoundSetting()
            }

            R.id.btn_pause -> {
                gamePresenter?.pause()
            }

            R.id.find_next_number_image -> {
                // On true, the tile after the completed ones is highlighted: with completedCount 4
                // the page gets highlightTale(5).
                if (gamePresenter?.consumeExtra(findNextRequested) == true) {
                    val step = gamePresenter?.completedCount!! + 1
                    webView?.loadUrl("javascript:highlightTale($step)")
                }
                // Set after every tap, whether or not the extra was used.
                findNextRequested = true
            }
        }
    }

    private fun enableButtons() {
        cartButton?.isEnabled = true
        soundButton?.isEnabled = true
        addTimeButton?.isEnabled = true
        pauseToggleButton?.isEnabled = true
        findNextNumberButton?.isEnabled = true
    }

    private fun disableButtons() {
        cartButton?.isEnabled = false
        soundButton?.isEnabled = false
        addTimeButton?.isEnabled = false
        pauseToggleButton?.isEnabled = false
        findNextNumberButton?.isEnabled = false
    }

    /**
     * Holds the WebView passed in at construction and clears that view's history after each page
     * finishes loading.
     */
    class ClearHistoryWebViewClient(private val webView: WebView?) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            webView?.clearHistory()
            super.onPageFinished(view, url)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Detaching the callback stops the ViewModel-held controller from calling this destroyed
     * activity; the web view and ad controller are torn down and dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameViewModel?.listener?.setCallback(null)
        this.gamePresenter?.onDestroy()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        gamePresenter = null
        adController?.let {
            it.destroy()
            adController = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        // The settings item is consumed with no action.
        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    override fun onPause() {
        super.onPause()
        // Forwarded so the presenter can pause its own state with the activity.
        gamePresenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is resumed here only after the countdown has stopped; during a countdown
        // it waits. Nothing happens when no controller is stored.
        gameViewModel?.listener.let {
            if (it != null && !it.isRunning()) {
                gamePresenter?.onResume()
            }
        }

        // Badges are re-read from the repository on every resume, so counts changed while paused
        // appear on return.
        if (intervalBadgeTextView != null) {
            gameViewModel?.levelRepository?.addTimeCount?.let {
                intervalBadgeTextView?.text = it.toString()
            }
        }

        if (findNextBadgeTextView != null) {
            gameViewModel?.levelRepository?.findNextCount?.let {
                findNextBadgeTextView?.text = it.toString()
            }
        }
    }



}
