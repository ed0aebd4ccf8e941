/*
 * Gives every game dialog one exit hook and one way to reach the game's presenter, plus the
 * fragment tags that the screen and the tests use to find dialogs.
 */
package app.dialogs

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.DialogFragment
import gameplay.LevelController
import numbers.game.mlksoft.net.MainActivity

/**
 * Base of the game's dialogs. levelController is the presenter of the hosting MainActivity, null
 * under any other activity. onDismissed runs when the player sends the dialog away (Back or a tap
 * outside) and when a dialog dismisses itself through dismissDialog; the dialogs' other buttons
 * act through the controller instead.
 */
abstract class BaseDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Read through the current activity on each access, so it turns null again once the fragment
     * is detached.
     */
    val levelController: LevelController?
        get() = (activity as? MainActivity)?.gamePresenter

    fun dismissDialog() {
        dismissAllowingStateLoss()
        // Runs after the dismissal request, so onDismissed sees the dialog already leaving;
        // allowing state loss lets this work after onSaveInstanceState too.
        onDismissed()
    }

    abstract fun onDismissed()

    /**
     * Left empty so that a dialog without buttons need not override it.
     */
    override fun onClick(view: View) {}

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissed()
    }

    companion object {
        const val START_MESSAGE = "Start"
        const val pauseDialogTag = "pause_dialog"
        const val buyCreditsTag = "buy_credits_dialog"

        fun levelDoneTag() = "level_done_dialog"
    }
}
