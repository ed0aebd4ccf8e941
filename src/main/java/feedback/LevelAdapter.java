/*
 * Binds one page of levels to RecyclerView tiles: each position picks a normal or bonus layout,
 * and each tile shows either a lock icon or the level's number and star rating, depending on its
 * status. Tapping an open tile launches MainActivity with the level id. The page index offsets the
 * numbers shown, so numbering continues across pages. A single Intent is built in the constructor
 * and reused for every tap, with the level-id extra overwritten each time. When the
 * TEST_UNLOCK_ALL_LEVELS resource is true, every tile looks and acts as open.
 */
package feedback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import net.mlksoft.numbers.game.free.R;

import app.levels.Level;

import numbers.game.mlksoft.net.MainActivity;
import numbers.game.mlksoft.net.customviews.CustomRatingView;

import app.constants.GameConstants;

public final class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private final Context context;
   private final LayoutInflater inflater;
   /**
    * Shared by all taps; putExtra replaces the previous level id under the same key before each
    * launch.
    */
   private final Intent mainActivityIntent;
   /**
    * Levels of this page only, indexed by adapter position.
    */
   private final List<Level> levels;
   /**
    * Page index used to turn a position into a global level index.
    */
   private final int page;

   public LevelAdapter(Context context, List<Level> numbersSublist, int page) {
      super();
      this.context = context;
      this.levels = numbersSublist;
      this.page = page;
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      this.inflater = layoutInflater;
      this.mainActivityIntent = new Intent(context, MainActivity.class);
   }

   // Opens a level only when it is unlocked, or when all levels are unlocked for testing.
   private static final void onLevelClick(LevelViewHolder viewHolderLevel, LevelAdapter adapter, View view) {
      Level level = viewHolderLevel.getLevel();
      Objects.requireNonNull(level);
      String content = level.getContent();
      Level sameLevel = viewHolderLevel.getLevel();
      Objects.requireNonNull(sameLevel);
      int state = sameLevel.getStatus();
      // A level opens only if it has non-empty content and open status; with the test flag set,
      // neither check matters. An open level with empty content does not open.
      if (!TextUtils.isEmpty(content) && state == GameConstants.STATUS_OPEN
            || adapter.context.getResources().getBoolean(R.bool.TEST_UNLOCK_ALL_LEVELS)) {
         Intent intent = adapter.mainActivityIntent;
         String extraKey = GameConstants.EXTRA_LEVEL_ID;
         Level clickedLevel = viewHolderLevel.getLevel();
         Objects.requireNonNull(clickedLevel);
         intent.putExtra(extraKey, clickedLevel.getId());
         adapter.context.startActivity(adapter.mainActivityIntent);
      }
   }

   @Override
   public int getItemCount() {
      return this.levels.size();
   }

   // Every LEVELS_PER_PAGE-th item is shown as a bonus level.
   @Override
   public int getItemViewType(int position) {
      byte viewType;
      // With N levels per page, positions N-1, 2N-1 and so on get type 1, because position + 1 is
      // then a multiple of N.
      if ((position + 1) % GameConstants.LEVELS_PER_PAGE != 0) {
         viewType = 0;
      } else {
         viewType = 1;
      }

      return viewType;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      LevelViewHolder levelHolder = (LevelViewHolder) holder;
      levelHolder.setLevel(this.levels.get(position));
      // Example: on page 2, position 3 with N levels per page gives index 2N + 3, and the number
      // shown is 2N + 4.
      levelHolder.setLevelIndex(this.page * GameConstants.LEVELS_PER_PAGE + position);
      // Hidden up front, so a locked tile reuses no stars from a recycled holder.
      levelHolder.getRatingBar().setVisibility(View.INVISIBLE);
      Level level = levelHolder.getLevel();
      Objects.requireNonNull(level);
      if (level.getStatus() != GameConstants.STATUS_OPEN
            && !this.context.getResources().getBoolean(R.bool.TEST_UNLOCK_ALL_LEVELS)) {
         levelHolder.getNumber().setVisibility(View.INVISIBLE);
         levelHolder.getImage().setVisibility(View.VISIBLE);
         levelHolder.getImage().setImageResource(android.R.drawable.ic_lock_lock);
      } else {
         levelHolder.getNumber().setVisibility(View.VISIBLE);
         levelHolder.getImage().setVisibility(View.INVISIBLE);
         Level shownLevel = levelHolder.getLevel();
         Objects.requireNonNull(shownLevel);
         // Levels whose id is a multiple of LEVELS_PER_PAGE get no rating bar; this checks the
         // level id, while getItemViewType checks the position.
         if (shownLevel.getId() % GameConstants.LEVELS_PER_PAGE == 0) {
            levelHolder.getRatingBar().setVisibility(View.INVISIBLE);
         } else {
            Level ratedLevel = levelHolder.getLevel();
            Objects.requireNonNull(ratedLevel);
            int rating = ratedLevel.getStarsEarned();
            levelHolder.getRatingBar().setVisibility(View.VISIBLE);
            // A rating of zero also calls setRating, so a recycled holder shows no old stars.
            if (rating >= 0) {
               levelHolder.getRatingBar().setRating(rating);
            }
         }

         levelHolder.getNumber().setText(Integer.toString(levelHolder.getLevelIndex() + 1));
      }

      // The listener is replaced on every bind, so a recycled button always acts on the holder's
      // current level.
      levelHolder.getButton().setOnClickListener(view -> onLevelClick(levelHolder, this, view));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = null;
      // A viewType other than 0 or 1 would leave view null, and requireNonNull would throw;
      // getItemViewType returns only 0 or 1.
      if (viewType != 0) {
         if (viewType == 1) {
            view = this.inflater.inflate(R.layout.level_bonus, parent, false);
         }
      } else {
         view = this.inflater.inflate(R.layout.level, parent, false);
      }

      Objects.requireNonNull(view);
      return new LevelViewHolder(view);
   }

   /**
    * Holds a tile's views, looked up once by id, plus the level and global index set on each bind.
    */
   public final class LevelViewHolder extends RecyclerView.ViewHolder {
      private Level level;
      private int levelIndex;
      private ImageView image;
      private ImageButton button;
      private TextView number;
      private CustomRatingView ratingBar;

      public LevelViewHolder(View v) {
         super(v);
         // Both layouts must define these ids with these view types, or the casts fail.
         View imageView = v.findViewById(R.id.level_image);
         this.image = (ImageView) imageView;
         View buttonView = v.findViewById(R.id.level_btn);
         this.button = (ImageButton) buttonView;
         View numberView = v.findViewById(R.id.level_num);
         this.number = (TextView) numberView;
         View ratingView = v.findViewById(R.id.menu_rating_bar);
         this.ratingBar = (CustomRatingView) ratingView;
      }

      public final Level getLevel() {
         return this.level;
      }

      public final ImageButton getButton() {
         return this.button;
      }

      public final ImageView getImage() {
         return this.image;
      }

      public final TextView getNumber() {
         return this.number;
      }

      public final int getLevelIndex() {
         return this.levelIndex;
      }

      public final CustomRatingView getRatingBar() {
         return this.ratingBar;
      }

      public final void setLevel(Level level) {
         this.level = level;
      }

      public final void setLevelIndex(int levelIndex) {
         this.levelIndex = levelIndex;
      }
   }
}
