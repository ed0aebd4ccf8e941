/*
 * Combines an image button and a badge text into one FrameLayout for the find-next-number action.
 * The layout is inflated into this view during construction, and the two children are looked up in
 * onFinishInflate, so both getters return null until then. Callers attach listeners to the view
 * from getClickableView and set the badge text through getBadgeTextView.
 */
package numbers.game.mlksoft.net.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import net.mlksoft.numbers.game.free.R

class ImageButtonAddFindNextNumber(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var clickableButton: ImageButton? = null
    private var badgeText: TextView? = null

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.find_next_number_image_badge, this)
    }

    fun getBadgeTextView(): TextView? = badgeText
    fun getClickableView(): View? = clickableButton

    override fun onFinishInflate() {
        super.onFinishInflate()

        clickableButton = this.findViewById<View>(R.id.find_next_number_image) as ImageButton
        badgeText = this.findViewById<View>(R.id.find_next_number_badge_text) as TextView
    }

    // Only the inner button changes its enabled state; the container itself is left as it is.
    override fun setEnabled(enabled: Boolean) {
        // Throws if called before onFinishInflate has found the button.
        clickableButton!!.isEnabled = enabled
    }
}
