/*
 * Entry screen that forwards at once to the next activity with a fade transition and then closes
 * itself. The target depends on the saved current level: a level still at its default value opens
 * the intro, and any other value opens the menu grid.
 */
package numbers.game.mlksoft.net

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import app.constants.GameConstants
import base.BaseActivity
import numbers.game.mlksoft.net.feature_intro.IntroActivity

class LaunchActivity : BaseActivity() {

    private val splashDelay = 300
    private val splashLoader: CountDownTimer = object : CountDownTimer(splashDelay.toLong(), splashDelay.toLong()) {
        override fun onFinish() {
            openNextScreen()
        }

        override fun onTick(l: Long) {
            // not used
        }
    }

    private fun openNextScreen() {
        val intent: Intent
        val options = ActivityOptions.makeCustomAnimation(applicationContext, android.R.anim.fade_in, android.R.anim.fade_out)

        // The level is read through the application's repository, so the application object must
        // be a NumbersApplication or this cast fails.
        val level = (application as NumbersApplication).levelRepository.currentLevel
        if (level == GameConstants.DEFAULT_CURRENT_LEVEL) {
            intent = Intent(this@LaunchActivity, IntroActivity::class.java)
        } else {
            intent = Intent(this@LaunchActivity, MenuGridView::class.java)
        }
        startActivity(intent, options.toBundle())
        // Finishing removes this screen from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created only for its side effects; the instance is not used
        val w = WebView(this)
        openNextScreen()

    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
