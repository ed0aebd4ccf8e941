/*
 * Counts down a level's time limit on a CountDownTimer, pushing the formatted remaining time and
 * whole seconds left to the GridCallbacks view each second, and reporting a timeout when the
 * countdown runs out. start begins from the level's full limit, restore resumes from the level's
 * saved remainder, and addTime cancels and restarts the countdown with a ten-second bonus. The
 * remaining millis from the last tick live in millisLeft, which finishLevel writes back into the
 * level and persists through the view. startTimer cancels any earlier timer before starting a new
 * one, so one GameTimer drives at most one countdown. setView swaps the view that all later ticks
 * and saves reach.
 */
package feedback;

import android.os.CountDownTimer;
import android.util.Log;
import android.util.Pair;

import app.dialogs.LevelDoneDialog;
import app.levels.Level;

import grid.GridCallbacks;

import java.util.Objects;

import net.mlksoft.numbers.game.free.R;

import app.constants.GameConstants;

public final class GameTimer {
   /**
    * Bonus added on each successful addTime call, fixed at 10000 ms (ten seconds) by the
    * constructor.
    */
   private final long bonusMillis;
   /**
    * The "mm:ss" text from the last tick, or "00:00" after the countdown finishes.
    */
   private String finalTime;
   /**
    * Remaining millis as of the last onTick, so it can lag the real countdown by up to one tick
    * interval.
    */
   private long millisLeft;
   private final Level level;
   private CountDownTimer timer;
   private GridCallbacks view;

   public GameTimer(GridCallbacks viewMain, Level levelData) {
      super();
      this.view = viewMain;
      this.level = levelData;
      this.bonusMillis = 10000L;
   }

   // Adds bonus time only while the result stays below the level's time limit.
   public final boolean addTime() {
      boolean added;
      // Example: with a 60-second limit and 45000 ms left, 55000 < 60000, so time is added; with
      // 52000 ms left, 62000 is not below 60000, so the toast is shown instead.
      if (this.millisLeft + this.bonusMillis < (long) (this.level.getTimeLimitSeconds() * 1000)) {
         added = true;
      } else {
         added = false;
      }

      if (added) {
         CountDownTimer current = this.timer;
         // Throws NullPointerException if no countdown has been started yet.
         Objects.requireNonNull(current);
         current.cancel();
         this.millisLeft += this.bonusMillis;
         // Passing -1 means no resume value, so the new countdown runs for exactly the enlarged
         // millisLeft.
         this.startTimer(this.millisLeft, -1L);
      } else {
         this.view.showToast(R.string.no_need_add_time, "");
         added = false;
      }

      return added;
   }

   public final void close() {
      this.finishLevel();
   }

   public final int getSecondsLeft() {
      // Truncates toward zero, so 9999 ms reads as 9 seconds.
      return (int) (this.millisLeft / 1000L);
   }

   public final void reset() {
      // Only the stored value is zeroed; a running timer keeps ticking, and its next onTick
      // overwrites this.
      this.millisLeft = 0L;
   }

   public final void restore() {
      // The level's saved millis are passed as the resume value, so the countdown runs from that
      // remainder, and only a saved -1 makes it run the full limit.
      this.startTimer((long) this.level.getTimeLimitSeconds() * 1000L, this.level.getMillisLeft());
      GridCallbacks currentView = this.view;
      int limitSeconds = this.level.getTimeLimitSeconds();
      currentView.setTimeLimit(limitSeconds);
      // Example: a saved remainder of 42500 ms shows as 42 seconds left.
      this.view.setTimeLeft((int) (this.level.getMillisLeft() / 1000L));
   }

   public final void setView(GridCallbacks viewMain) {
      this.view = viewMain;
   }

   public final void start() {
      int limitSeconds = this.level.getTimeLimitSeconds();
      long limit = (long) limitSeconds;
      this.startTimer(limit * 1000L, -1L);
      this.view.setTimeLimit(limitSeconds);
      // The display starts at the full limit before the first tick arrives.
      this.view.setTimeLeft(limitSeconds);
   }

   // A resume value other than -1 replaces the total duration.
   public final void startTimer(final long totalMillis, final long resumeMillis) {
      long duration;
      if (resumeMillis == -1L) {
         duration = totalMillis;
      } else {
         duration = resumeMillis;
      }

      CountDownTimer current = this.timer;
      // Cancelling the old timer stops two countdowns from both writing millisLeft and the title.
      if (current != null) {
         Objects.requireNonNull(current);
         current.cancel();
      }

      // Ticks every 1000 ms, and the trailing start() begins the countdown at once; from here on,
      // only these callbacks update millisLeft and the view.
      this.timer = new CountDownTimer(duration, 1000L) {
         private final String formatTime(long millis) {
            // Example: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, formatted as "02:05".
            int minutes = (int) (millis / 60000L);
            int seconds = (int) (millis / 1000L % 60L);
            return String.format("%02d:%02d", minutes, seconds);
         }

         @Override
         public void onFinish() {
            // Any exception thrown by the view here is logged under "TimerElapsed" and swallowed,
            // so the finish callback never propagates it.
            try {
               GameTimer.this.view.setTimeLeft(0);
               GameTimer.this.millisLeft = 0L;
               GameTimer.this.finalTime = this.formatTime(0L);
               GameTimer.this.view.setTitle(GameTimer.this.finalTime);
               // TIMEOUT is reported only here; addTime and finishLevel cancel the timer without
               // reporting anything.
               GameTimer.this.view.showLevelDone(LevelDoneDialog.Outcome.TIMEOUT);
            } catch (Exception e) {
               Log.d("TimerElapsed", "onFinish exception = " + e);
            }

         }

         @Override
         public void onTick(long millisUntilFinished) {
            // Stored before the view updates, so addTime and finishLevel read the newest
            // remainder.
            GameTimer.this.millisLeft = millisUntilFinished;
            GameTimer.this.finalTime = this.formatTime(millisUntilFinished);
            GameTimer.this.view.setTitle(GameTimer.this.finalTime);
            GridCallbacks currentView = GameTimer.this.view;
            // The long is cast to int before dividing, e.g. 42999 gives 42.
            int secondsLeft = (int) millisUntilFinished / 1000;
            currentView.setTimeLeft(secondsLeft);
            Log.i("TAG", "onTick: millisUntilFinished: " + millisUntilFinished);
            Log.i("TAG", "onTick: until finish: " + secondsLeft);
            Log.i("TAG", "onTick: mFinalTime: " + GameTimer.this.finalTime);
         }
      }.start();
   }

   public final void finishLevel() {
      CountDownTimer current = this.timer;
      // Cancelling first keeps a later tick from changing millisLeft after it has been saved.
      if (current != null) {
         Objects.requireNonNull(current);
         current.cancel();
      }

      this.level.setMillisLeft(this.millisLeft);
      GridCallbacks currentView = this.view;
      String outcomeKey = GameConstants.KEY_TIME_UNTIL_FINISH;
      // The remainder is persisted by level id under KEY_TIME_UNTIL_FINISH; close reaches this
      // same path.
      currentView.saveLevelValue(this.level.getId(), new Pair<>(outcomeKey, this.level.getMillisLeft()));
   }
}
