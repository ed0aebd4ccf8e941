/*
 * Runs a seven-slide introduction in a ViewPager and then opens the menu grid screen. onCreate
 * wires the pager to an inner adapter that inflates one slide layout per page, registers a page
 * listener, and sets up the skip and next buttons. Every page change rebuilds the dot indicator
 * row through updateDots. On the last slide it also relabels next as start and hides skip. Both
 * skip and finishing the slides go through openMenu, which updates the level repository, starts
 * the menu and finishes this activity.
 */
package numbers.game.mlksoft.net.feature_intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import net.mlksoft.numbers.game.free.R

import numbers.game.mlksoft.net.MenuGridView
import numbers.game.mlksoft.net.NumbersApplication

class IntroActivity : AppCompatActivity() {

    private var viewPager: ViewPager? = null
    private var adapter: IntroPagerAdapter? = null
    private var dotsLayout: LinearLayout? = null
    private lateinit var layouts: IntArray
    private var skipButton: Button? = null
    private var nextButton: Button? = null
    private var pageCount = 0
    /**
     * Filled once in updateDots with one ImageView per page and reused on every later call, then
     * cleared and set to null in onDestroy.
     */
    private var dotViews: ArrayList<ImageView>? = ArrayList<ImageView>()
    private val dotParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        viewPager = findViewById<ViewPager>(R.id.view_pager)
        dotsLayout = findViewById<LinearLayout>(R.id.layoutDots)
        skipButton = findViewById<Button>(R.id.btn_skip)
        nextButton = findViewById<Button>(R.id.btn_next)

        layouts = intArrayOf(
            R.layout.intro_slide_0,
            R.layout.intro_slide_1,
            R.layout.intro_slide_2,
            R.layout.intro_slide_3,
            R.layout.intro_slide_4,
            R.layout.intro_slide_5,
            R.layout.intro_slide_6
        )

        adapter = IntroPagerAdapter()
        viewPager?.setAdapter(adapter)
        viewPager?.addOnPageChangeListener(pageChangeListener)

        skipButton?.setOnClickListener { openMenu() }
        // With seven slides, pressing next on index 5 moves to 6, but pressing it on index 6
        // yields 7, which is not below the size, so the menu opens.
        nextButton?.setOnClickListener {
            val current = nextPageIndex(1)
            if (current < layouts.size) {
                viewPager?.setCurrentItem(current)
            } else {
                openMenu()
            }
        }

        // These margins are in pixels, four on each side of every dot.
        dotParams.setMargins(4, 0, 4, 0)
        // Must be set before the first updateDots call, since that call creates the dot views only
        // when pageCount is above zero.
        pageCount = adapter?.getCount() ?: 0
        updateDots(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        dotViews?.clear()
        dotViews = null
        dotsLayout?.removeAllViews()
    }

    private var pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(position: Int) {}

        override fun onPageSelected(position: Int) {
            updateDots(position)

            // Only the final index, 6 for seven layouts, switches the button text and hides skip,
            // and moving back to an earlier page restores both.
            if (position == layouts.size - 1) {
                nextButton?.setText(R.string.intro_btn_start)
                skipButton?.visibility = View.GONE
            } else {
                nextButton?.setText(R.string.intro_btn_next)
                skipButton?.visibility = View.VISIBLE
            }
        }
    }

    private fun updateDots(currentPage: Int) {
        // The same ImageView instances are re-added on every call, so they must first be detached
        // here, because a view that still has a parent cannot be added again.
        dotsLayout?.removeAllViews()

        if (dotViews?.isEmpty() == true && pageCount > 0) {
            for (i in 0 until pageCount) {
                dotViews?.add(ImageView(this))
            }
        }

        val size = adapter?.getCount() ?: 0
        if (size > 0) for (i in 0 until size) {
            if (i == currentPage) {
                dotViews?.get(i)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pager_indicator_selected))
            } else {
                dotViews?.get(i)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pager_indicator_unselected))
            }
            dotsLayout?.addView(dotViews?.get(i), dotParams)
        }
    }

    /**
     * Get next page index in ViewPager
     */
    private fun nextPageIndex(offset: Int): Int {
        // The offset is returned only when viewPager is null; otherwise the result is the current
        // item plus one, so index 2 gives 3.
        var nextPage = offset
        viewPager?.let { nextPage = it.getCurrentItem() + 1 }
        return nextPage
    }

    private fun openMenu() {
        val levelRepository = (applicationContext as NumbersApplication).getLevelRepository()
        // Sets the current level to the repository's dataVersion value before the menu starts.
        levelRepository.setCurrentLevel(levelRepository.dataVersion)
        val menuView = Intent(this, MenuGridView::class.java)
        startActivity(menuView)
        finish()
    }

    inner class IntroPagerAdapter : PagerAdapter() {

        private val inflater: LayoutInflater = this@IntroActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view: View = obj as View
            container.removeView(view)
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page inflates layouts[position] fresh and adds it to the container; destroyItem
            // removes that same view, and isViewFromObject matches it by identity.
            val view = inflater!!.inflate(layouts[position], container, false)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
