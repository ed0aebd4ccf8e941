/*
 * Shows a rating of zero to three stars by inflating a three-star layout into this LinearLayout
 * and switching each star image between the on and off drawables. The constructor inflates the
 * children. onFinishInflate, which Android calls after this view is itself inflated from XML, then
 * centers the content and looks up the three stars. setRating needs that lookup to have run,
 * because it dereferences the star fields with !!.
 */
package numbers.game.mlksoft.net.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import net.mlksoft.numbers.game.free.R

class CustomRatingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var star1: ImageView? = null
    private var star2: ImageView? = null
    private var star3: ImageView? = null

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.rating_compound, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.gravity = Gravity.CENTER_HORIZONTAL
        star1 = this.findViewById<View>(R.id.star_1) as ImageView
        star2 = this.findViewById<View>(R.id.star_2) as ImageView
        star3 = this.findViewById<View>(R.id.star_3) as ImageView
    }

    /**
     * Each rating turns on that many stars from the left, so 2 lights the first two and dims the
     * third, while any value outside 0 to 3 leaves the stars as they were.
     */
    fun setRating(n: Int) {
        when (n) {
            3 -> {
                star1!!.setImageResource(R.drawable.star_on)
                star2!!.setImageResource(R.drawable.star_on)
                star3!!.setImageResource(R.drawable.star_on)
            }
            2 -> {
                star1!!.setImageResource(R.drawable.star_on)
                star2!!.setImageResource(R.drawable.star_on)
                star3!!.setImageResource(R.drawable.star_off)
            }
            1 -> {
                star1!!.setImageResource(R.drawable.star_on)
                star2!!.setImageResource(R.drawable.star_off)
                star3!!.setImageResource(R.drawable.star_off)
            }
            0 -> {
                star1!!.setImageResource(R.drawable.star_off)
                star2!!.setImageResource(R.drawable.star_off)
                star3!!.setImageResource(R.drawable.star_off)
            }
            else -> {
            }
        }
    }
}
