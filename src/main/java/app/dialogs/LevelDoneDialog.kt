/*
 * Shows the end-of-level result, choosing texts and visible views from the outcome field that the
 * caller sets before the view is built. onCreateView fills the layout for one of four outcomes. On
 * a normal finish it animates the star rating and picks a random encouragement line by star count.
 * onViewCreated reports the dialog to the tracking service. The buttons go to the next level or
 * restart this one, and the dismissal override calls onExit and then resetLevel.
 */
package app.dialogs

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import app.constants.GameConstants
import services.ActivityTracker
import net.mlksoft.numbers.game.free.R
import numbers.game.mlksoft.net.NumbersApplication
import java.security.SecureRandom

class LevelDoneDialog : BaseDialogFragment() {

    private var dialogManager: ActivityTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_level_done, container)

        // With no controller none of the branches can read level data, so the dialog is dismissed
        // and the bare layout is returned.
        if (levelController == null) {
            dismissDialog()
            return v
        }

        val repeatButton = v.findViewById<ImageButton>(R.id.btn_dialog_repeat)
        val nextButton = v.findViewById<ImageButton>(R.id.btn_dialog_next_level)

        val levelDoneText = v.findViewById<TextView>(R.id.level_done_text)
        val encourageText = v.findViewById<TextView>(R.id.level_done_encourage)
        val ratingBar = v.findViewById<RatingBar>(R.id.ratingBar)
        val timeoutImg = v.findViewById<ImageView>(R.id.level_done_timeout_img)
        val bonusPrizeContainer = v.findViewById<LinearLayout>(R.id.level_done_bonus_prize_container)
        val ratingBarContainer = v.findViewById<LinearLayout>(R.id.rating_bar_container)

        repeatButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)

        // outcome is read only here, so changing it after the view exists has no effect. A null
        // outcome leaves every view as the layout defines it.
        when (outcome) {
            Outcome.DONE -> {

                // A missing star count falls back to 0, which gives an empty encouragement and a
                // rating animation that stays at zero.
                val stars = levelController?.stars ?: 0

                levelDoneText.text = v.resources.getString(R.string.level_done, levelController?.levelId)

                encourageText.text = pickEncouragement(stars)

                timeoutImg.visibility = View.GONE
                ratingBar.visibility = View.VISIBLE
                ratingBarContainer.visibility = View.VISIBLE
                bonusPrizeContainer.visibility = View.GONE

                // Animates the RatingBar through its rating property from 0 up to the earned stars
                // over one second, for example 0f to 3f for three stars.
                val anim = ObjectAnimator.ofFloat(ratingBar, "rating", 0f, stars.toFloat())
                anim.duration = 1000
                anim.start()

            }
            Outcome.TIMEOUT -> {

                // a timeout on a bonus level also loses the bonus reward
                if (levelController!!.levelId % GameConstants.BONUS_LEVEL_INTERVAL == 0) {
                    levelDoneText.text = v.resources.getString(R.string.dialog_text_timeout)
                    encourageText.text = v.resources.getString(R.string.bonus_reward_not_added)
                    encourageText.visibility = View.VISIBLE
                } else {
                    // A timeout on a non-bonus level shows only the timeout message, with two
                    // leading newlines and one trailing newline around it.
                    levelDoneText.text = "\n\n" + v.resources.getString(R.string.dialog_text_timeout) + "\n"
                    encourageText.visibility = View.GONE
                }

                bonusPrizeContainer.visibility = View.GONE
                timeoutImg.visibility = View.VISIBLE
                ratingBar.visibility = View.GONE
                ratingBarContainer.visibility = View.GONE
            }

            Outcome.DONE_BONUS_REWARD -> {

                bonusPrizeContainer.visibility = View.VISIBLE
                timeoutImg.visibility = View.GONE
                encourageText.visibility = View.GONE
                levelDoneText.text = v.resources.getString(R.string.bonus_reward_added)
                ratingBar.visibility = View.GONE
                ratingBarContainer.visibility = View.GONE
            }

            Outcome.DONE_BONUS_NO_REWARD -> {

                bonusPrizeContainer.visibility = View.VISIBLE
                // The prize container stays VISIBLE but fully transparent, so it keeps its place
                // in the layout without being seen.
                bonusPrizeContainer.alpha = 0.0f
                timeoutImg.visibility = View.GONE
                encourageText.visibility = View.GONE
                levelDoneText.text = v.resources.getString(R.string.bonus_reward_not_added)
                ratingBar.visibility = View.GONE
                ratingBarContainer.visibility = View.GONE

            }

            null -> {}
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val app = activity?.application as NumbersApplication
        dialogManager = app.gameService
        dialogManager?.track("LevelDoneDialog", requireActivity())
    }

    private fun pickEncouragement(stars: Int): String {

        // Only 1, 2 or 3 stars map to a string array. Any other count yields null and so an empty
        // string.
        val texts: Array<String>? = when (stars) {
            1 -> resources.getStringArray(R.array.level_done_encourages_star_one)
            2 -> resources.getStringArray(R.array.level_done_encourages_star_two)
            3 -> resources.getStringArray(R.array.level_done_encourages_star_three)
            else -> null
        }

        return if (texts == null) "" else texts[randomBetween(0, texts.size-1)]
    }

    /**
     * Returns a value in the inclusive range from..to. For 0..4, nextInt(5) gives 0 to 4, and
     * adding 0 leaves it unchanged.
     */
    private fun randomBetween(from: Int, to: Int): Int {
        return from + SecureRandom().nextInt(to - from + 1)
    }

    /**
     * Neither button dismisses the dialog here; each one only forwards to the controller.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_dialog_next_level -> levelController?.goToNextLevel()
            R.id.btn_dialog_repeat -> levelController?.restart()
        }
    }

    override fun onDismissed() {
        levelController?.onExit()
        levelController?.resetLevel()
    }

    enum class Outcome {
        DONE,
        TIMEOUT,
        DONE_BONUS_REWARD,
        DONE_BONUS_NO_REWARD
    }

    /**
     * Set by the caller after create() and before the view is built.
     */
    var outcome: Outcome? = null

    companion object {
        private val TAG = "[${LevelDoneDialog::class.java.simpleName}]"

        fun create(): LevelDoneDialog {
            return LevelDoneDialog()
        }
    }
}
