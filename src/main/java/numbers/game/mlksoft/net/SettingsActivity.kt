/*
 * Hosts the app's preference screen in the window's content area, with an up button, and registers
 * itself with the application's tracker. The nested SettingsFragment loads pref_general and opens
 * one of three dialogs when an info entry is clicked. It also mirrors the vibration, sound and
 * analytics switches onto the LevelStore by toggling its flags.
 */
package numbers.game.mlksoft.net

import android.os.Bundle
import android.view.MenuItem

import androidx.preference.Preference
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.SwitchPreference
import androidx.preference.PreferenceFragmentCompat

import services.ActivityTracker
import app.dialogs.PrefAboutDialog
import app.dialogs.PrivacyPolicyDialog
import app.dialogs.TermsConditionsDialog
import app.levels.LevelStore

import net.mlksoft.numbers.game.free.R

class SettingsActivity : AppCompatActivity() {
    private var activityTracker: ActivityTracker? = null

    /**
     * Shows the up arrow; the fragment's onOptionsItemSelected handles the resulting
     * android.R.id.home click.
     */
    private fun setupActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()

        // Replacing android.R.id.content places the fragment directly in the window, with no
        // layout file.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()

        val decor = window.decorView
        // Colours the whole window behind the preference list.
        decor.setBackgroundColor(ContextCompat.getColor(this, R.color.color_primary_background_settings))

        activityTracker = (application as NumbersApplication).gameService
        activityTracker?.track("SettingsActivity", this)
    }

    /**
     * Serves as both the click and the change listener for its own preferences, which
     * onCreatePreferences registers by key.
     */
    class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private var playerData: LevelStore? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Without this, the fragment would not receive onOptionsItemSelected for the up
            // button.
            setHasOptionsMenu(true)
        }

        override fun onPreferenceClick(pref: Preference): Boolean {

            // Keys must match those in pref_general; each dialog is shown through the parent
            // fragment manager under its own tag.
            when(pref.key) {
                "key_terns_cond" -> TermsConditionsDialog
                    .create().show(parentFragmentManager, "terms_cond_dialog")

                "key_private_policy" -> PrivacyPolicyDialog
                     .create().show(parentFragmentManager, "privacy_policy_dialog")

                "key_about" -> PrefAboutDialog
                    .create().show(parentFragmentManager, "about_dialog")
            }

            // Returning false leaves the default click handling in place.
            return false
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

            addPreferencesFromResource(R.xml.pref_general)
            // playerData must be assigned here, before the switch blocks below read it.
            playerData = (activity?.application as NumbersApplication).levelRepository

            findPreference<Preference>("key_terns_cond")?.apply {
                setOnPreferenceClickListener(this@SettingsFragment)
            }

            findPreference<Preference>("key_private_policy")?.apply {
                setOnPreferenceClickListener(this@SettingsFragment)
            }

            findPreference<Preference>("key_about")?.apply {
                setOnPreferenceClickListener(this@SettingsFragment)
            }

            (findPreference<SwitchPreference>("key_vibrate"))?.apply {
                // Each switch is set from the LevelStore, so the screen shows the store's flags
                // rather than any separately saved preference value.
                setChecked(playerData!!.isVibrationOn)
                setOnPreferenceChangeListener(this@SettingsFragment)
            }

            (findPreference<SwitchPreference>("key_sound"))?.apply {
                setChecked(playerData!!.isMusicOn)
                setOnPreferenceChangeListener(this@SettingsFragment)
            }

            (findPreference<SwitchPreference>("key_analytics"))?.apply {
                setChecked(playerData!!.isAnalyticsEnabled)
                setOnPreferenceChangeListener(this@SettingsFragment)
            }
        }

        /**
         * The store's flag is toggled and newValue is not read, so each change flips the flag
         * exactly once. Returning true lets the switch take its new state; unknown keys return
         * false and the change is rejected.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {

            when(preference.key){
                "key_analytics" -> { playerData!!.toggleAnalytics() }
                "key_sound" -> { playerData!!.toggleMusic() }
                "key_vibrate" -> { playerData!!.toggleVibration()}
                else -> return false
            }
            return true
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                // Up behaves like the back button, which closes settings.
                activity?.onBackPressed()
                return true
            }
            return super.onOptionsItemSelected(item)
        }
    }
}
