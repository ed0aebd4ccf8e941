package numbers.game.mlksoft.net

import android.os.Bundle
import android.view.MenuItem

import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.preference.d_2

import analytics.ActivityTracker
import app.dialogs.PrefAboutDialog
import app.dialogs.PrivacyPolicyDialog
import app.dialogs.TermsConditionsDialog
import app.levels.LevelStore

import net.mlksoft.numbers.game.free.R

class SettingsActivity : f.b_2() {
    private var activityTracker: ActivityTracker? = null

    private fun setupActionBar() {
        b0()?.apply {
            r(true)
            s(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()

        S().l().n(android.R.id.content, SettingsFragment()).g()

        val decor = window.decorView
        decor.setBackgroundColor(androidx.core.content.a_2.c(this, R.color.color_primary_background_settings))

        activityTracker = (application as NumbersApplication).gameService
        activityTracker?.register("SettingsActivity", this)
    }

    class SettingsFragment : d_2(), Preference.d_2, Preference.e_2 {

        private var playerData: LevelStore? = null

        override fun F0(savedInstanceState: Bundle?) {
            super.F0(savedInstanceState)
            P1(true)
        }

        override fun f(pref: Preference): Boolean {

            when(pref.q()) {
                "key_terns_cond" -> TermsConditionsDialog
                    .factory.newInstance().m2(S(), "terms_cond_dialog")

                "key_private_policy" -> PrivacyPolicyDialog
                     .factory.newInstance().m2(S(), "privacy_policy_dialog")

                "key_about" -> PrefAboutDialog
                    .factory.newInstance().m2(S(), "about_dialog")
            }

            return false
        }

        override fun i2(savedInstanceState: Bundle?, rootKey: String?) {

            a2(R.xml.pref_general)
            playerData = (v()?.application as NumbersApplication).levelRepository

            g("key_terns_cond")?.apply {
                t0(this@SettingsFragment)
            }

            g("key_private_policy")?.apply {
                t0(this@SettingsFragment)
            }

            g("key_about")?.apply {
                t0(this@SettingsFragment)
            }

            (g("key_vibrate") as SwitchPreference?)?.apply {
                F0(playerData!!.isVibrationOn)
                s0(this@SettingsFragment)
            }

            (g("key_sound") as SwitchPreference?)?.apply {
                F0(playerData!!.isMusicOn)
                s0(this@SettingsFragment)
            }

            (g("key_analytics") as SwitchPreference?)?.apply {
                F0(playerData!!.isHintsEnabled)
                s0(this@SettingsFragment)
            }
        }

        override fun b(preference: Preference, newValue: Any): Boolean {

            when(preference.q()){
                "key_analytics" -> { playerData!!.toggleHints() }
                "key_sound" -> { playerData!!.toggleMusic() }
                "key_vibrate" -> { playerData!!.toggleVibration()}
                else -> return false
            }
            return true
        }

        override fun T0(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                v()?.onBackPressed()
                return true
            }
            return super.T0(item)
        }
    }
}
