/*
 * Shows the terms and conditions, stored as an HTML string resource, in a TextView with clickable
 * links. Once the view exists, it reports the dialog to the application's tracking service under
 * the name PrefTermsConditionsDialog. It uses no level controller and does nothing on dismissal.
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

class TermsConditionsDialog : BaseDialogFragment() {

    private var dialogManager: ActivityTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_pref_terms_cond, container)

        val infoText = view.findViewById<TextView>(R.id.dialog_terms_text)

        val pp = this.getString(R.string.terms_conditions_text)
        // API 24 (N) and later take the mode flag. FROM_HTML_MODE_LEGACY gives the same blank-line
        // separation of blocks as the older one-argument call.
        val htmlText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(pp, Html.FROM_HTML_MODE_LEGACY)

        } else {
            Html.fromHtml(pp)
        }
        infoText.text = htmlText
        // Without this movement method the link spans would still display but would not respond to
        // taps.
        infoText.movementMethod = LinkMovementMethod.getInstance()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as NumbersApplication
        dialogManager = app.gameService
        dialogManager?.track("PrefTermsConditionsDialog", requireActivity())
    }

    override fun onDismissed() {}

    companion object {
        fun create(): TermsConditionsDialog {
            return TermsConditionsDialog()
        }
    }
}
