/*
 * RecyclerView that shows a three-column grid of the levels from start to end, inclusive. The
 * levels are fetched from a LevelStore and bound through LevelAdapter together with the complete
 * value. The constructor fills cells before setup attaches the layout manager, the spacing
 * decoration and the adapter. It also turns off the over-scroll effect and nested scrolling. The
 * inner decoration spreads each row's leftover width into gaps around tiles of a fixed dimension.
 */
package grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.levels.Level;
import app.levels.LevelStore;
import kotlin.jvm.internal.Intrinsics;
import feedback.LevelAdapter;
import net.mlksoft.numbers.game.free.R;

import java.util.ArrayList;
import java.util.List;

public final class NumbersGridView extends RecyclerView {
    private final Context context;
    /**
     * Holds the levels in ascending order. It is built once in the constructor and then passed to
     * the adapter.
     */
    private final List<Level> cells;
    private final LevelStore numbersData;

    public NumbersGridView(Context context, int start, int end, int complete, LevelStore numbersData) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(numbersData, "numbersData");
        this.numbersData = numbersData;
        this.cells = new ArrayList<>();
        // If start is greater than end, the list stays empty. The loop checks start against end
        // before advancing, so an end of Integer.MAX_VALUE stops rather than wrapping. For
        // example, 1..3 adds levels 1, 2 and 3.
        if (start <= end) {
            while(true) {
                int next = start + 1;
                this.cells.add(this.numbersData.getLevel(start));
                if (start == end) {
                    break;
                }
                start = next;
            }
        }

        // context must be assigned before setup, which passes it to LevelAdapter.
        this.context = context;
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.setNestedScrollingEnabled(false);
        this.setup(complete);
    }

    private void setup(int complete) {
        this.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        // The span count 3 must equal the layout manager's span count. The dimension is used as
        // the tile width, not as a gap.
        this.addItemDecoration(new NumbersGridView.SpacingItemDecoration(3, this.getResources().getDimensionPixelSize(R.dimen.menu_tale_size)));
        this.setAdapter(new LevelAdapter(this.context, this.cells, complete));
    }

    public final class SpacingItemDecoration extends ItemDecoration {
        private final int spanCount;
        private final int spacing;

        public SpacingItemDecoration(int spanCount, int spacing) {
            super();
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            Intrinsics.checkNotNullParameter(outRect, "outRect");
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(state, "state");
            // The column is derived from the adapter position, which assumes the items fill rows
            // left to right, three per row.
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            int orientation = NumbersGridView.this.getResources().getConfiguration().orientation;
            int viewWidth = parent.getWidth();
            // tileSize holds the tile width passed in as spacing, and space holds the span count.
            int tileSize = this.spacing;
            int space = this.spanCount;
            // Free width split evenly into the gaps around the columns
            int space2 = (viewWidth - tileSize * space) / (space + 1);
            // Example: width 1000, tile 300 and 3 columns give space2 = (1000 - 900) / 4 = 25.
            // Column 0 gets left 25 and right 8, column 1 gets 17 and 16, and column 2 gets 9 and
            // 25. Each inner gap is therefore 8 + 17 = 25 or 16 + 9 = 25.
            outRect.left = space2 - column * space2 / space;
            outRect.right = (column + 1) * space2 / space;
            // Portrait uses the full gap vertically, landscape a fifth of it; other orientations get no vertical offsets
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
                // Only the first row gets a top offset. Later rows are spaced by the bottom offset
                // of the row above.
                if (position < space) {
                    outRect.top = space2 / 5;
                }

                // For example, a gap of 25 becomes 5 for the landscape bottom offset. Integer
                // division rounds down.
                space2 /= 5;
            } else if (position < space) {
                outRect.top = space2;
            }

            outRect.bottom = space2;
        }
    }
}
