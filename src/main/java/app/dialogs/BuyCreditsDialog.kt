/*
 * Shows a dialog that offers credits for purchase. onCreateView wires the buy button only when a
 * level controller exists, and onViewCreated then reports the dialog to the application's tracking
 * service. A click on the button opens PurchaseActivity and dismisses the dialog, and the
 * dismissal override resumes the level through replay on the controller.
 */
package app.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import services.ActivityTracker
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.NumbersApplication
import numbers.game.mlksoft.net.PurchaseActivity

class BuyCreditsDialog : BaseDialogFragment() {

    private var buyButton: Button? = null
    private var dialogManager: ActivityTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_buy_credits, container)

        // Without a controller there is no level to resume, so the dialog closes at once and the
        // button is never wired.
        if (levelController == null) {
            dismissDialog()
            return view
        }

        buyButton = view.findViewById(R.id.btn_buy_credit)
        buyButton?.setOnClickListener(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as NumbersApplication
        dialogManager = app.gameService
        dialogManager?.track("BuyCreditsDialog", requireActivity())
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_buy_credit -> {
                // The purchase screen is requested first, and only then is the dialog dismissed.
                val intent = Intent(context, PurchaseActivity::class.java)
                startActivity(intent)
                dismissDialog()
            }
        }
    }

    override fun onDismissed() {
        levelController?.replay()
    }

    companion object {
        fun create(): BuyCreditsDialog {
            return BuyCreditsDialog()
        }
    }
}
