/*
 * Shows the pause dialog with resume and repeat buttons, which onCreateView wires only when a
 * level controller exists. onViewCreated then reports the dialog to the application's tracking
 * service. Resume and the dismissal override both call replay on the controller, while repeat
 * calls restart.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import services.ActivityTracker
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.NumbersApplication

class PauseDialog : BaseDialogFragment() {

    private var dialogManager: ActivityTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pause, container)

        // Without a controller neither button has anything to act on, so the dialog dismisses
        // itself before wiring them.
        if (levelController == null) {
            dismissDialog()
            return view
        }

        val resumeButton = view.findViewById<ImageButton>(R.id.btn_dialog_resume)
        val repeatButton = view.findViewById<ImageButton>(R.id.btn_dialog_repeat)

        resumeButton.setOnClickListener(this)
        repeatButton.setOnClickListener(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as NumbersApplication
        dialogManager = app.gameService
        dialogManager?.track("PauseDialog", requireActivity())
    }

    /**
     * Neither branch dismisses the dialog itself; each one only forwards the click to the
     * controller.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_dialog_resume -> levelController?.replay()
            R.id.btn_dialog_repeat -> levelController?.restart()
        }
    }

    override fun onDismissed() {
        levelController?.replay()
    }

    companion object {
        fun create(): PauseDialog {
            return PauseDialog()
        }
    }
}
