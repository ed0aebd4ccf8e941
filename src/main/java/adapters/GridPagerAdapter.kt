/*
 * Builds the level menu's pager pages on demand. The page count is the level count split into
 * pages of LEVELS_PER_PAGE and rounded up, and each page is given the level range it shows.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.constants.GameConstants
import app.levels.LevelStore
import grid.NumbersGridView

/**
 * The level menu's pages: each page is a NumbersGridView of nine levels, given its page index.
 */
class GridPagerAdapter(private val context: Context, private val levelStore: LevelStore) : PagerAdapter() {

    /**
     * This is ceiling division: 36 levels give (36 + 8) / 9 = 4 pages, 37 would give 5, and no
     * levels give 0.
     */
    override fun getCount(): Int =
        (levelStore.getNumLevels() + GameConstants.LEVELS_PER_PAGE - 1) / GameConstants.LEVELS_PER_PAGE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val first = position * GameConstants.LEVELS_PER_PAGE + 1
        // The last page stops at the level count, so 40 levels at position 4 give levels 37 to 40.
        val last = minOf(first + GameConstants.LEVELS_PER_PAGE - 1, levelStore.getNumLevels())
        val page = NumbersGridView(context, first, last, position, levelStore)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
