/*
 * Shows the about dialog with a version line built from the numbers_version string, the app name
 * and a fixed version literal. Once its view exists, it reports the dialog to the application's
 * tracking service. It needs no level controller and does nothing on dismissal.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import services.ActivityTracker
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.NumbersApplication

class PrefAboutDialog : BaseDialogFragment() {

    private var dialogManager: ActivityTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_pref_about, container)

        val versionText = view.findViewById<TextView>(R.id.dialog_about_version)

        // numbers_version is used as a format with two arguments: the app name first and the
        // version text second.
        versionText.text = getString(
            R.string.numbers_version,
            getString(R.string.app_name),
            "1.9.14-free"
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as NumbersApplication
        dialogManager = app.gameService
        dialogManager?.track("PrefAboutDialog", requireActivity())
    }

    override fun onDismissed() {
    }

    companion object {
        fun create(): PrefAboutDialog {
            return PrefAboutDialog()
        }
    }
}
