/*
 * Shows the privacy policy, stored as an HTML string resource, in a TextView with clickable links.
 * Once the view exists, it reports the dialog to the application's tracking service under the name
 * PrefPrivacyPolicyDialog. It uses no level controller and does nothing on dismissal.
 */
package app.dialogs

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import services.ActivityTracker
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.NumbersApplication

class PrivacyPolicyDialog : BaseDialogFragment() {

    private var dialogManager: ActivityTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_pref_privacy_policy, container)

        val privacyText = view.findViewById<TextView>(R.id.dialog_privacy_text)

        val pp = this.getString(R.string.privacy_policy)
        // From API 24 (N), fromHtml takes a mode flag. FROM_HTML_MODE_LEGACY keeps the blank-line
        // separation between blocks that the one-argument form gives on older releases.
        val htmlText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(pp, Html.FROM_HTML_MODE_LEGACY)

        } else {
            Html.fromHtml(pp)
        }

        privacyText.text = htmlText
        // LinkMovementMethod lets taps on link spans in the parsed text open those links.
        privacyText.movementMethod = LinkMovementMethod.getInstance()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as NumbersApplication
        dialogManager = app.gameService
        dialogManager?.track("PrefPrivacyPolicyDialog", requireActivity())
    }

    override fun onDismissed() {
    }

    companion object {
        fun create(): PrivacyPolicyDialog {
            return PrivacyPolicyDialog()
        }
    }
}
