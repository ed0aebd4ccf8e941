/*
 * Runs one level of a number-ordering game: each press must be the start number or one more than
 * the previous press, and the level ends once more than the level's number count of correct
 * presses have been made. Every correct press goes through onNumberCorrect, which advances
 * moveCount, updates the grid and, at the end, scores stars, unlocks a following level and stops
 * the timer. Pause, resume and destroy keep the timer in step with the screen lifecycle and save
 * the completed count in the level store. The paused and ignoreLifecycle flags decide whether
 * lifecycle calls touch the timer.
 */
package gameplay;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import feedback.GameTimer;
import feedback.SoundFeedback;

import net.mlksoft.numbers.game.free.R;

import numbers.game.mlksoft.net.MainActivity;

import app.dialogs.BaseDialogFragment;
import app.dialogs.LevelDoneDialog;

import app.levels.Level;
import app.levels.LevelStore;

import app.constants.GameConstants;

import grid.GridCallbacks;

/**
 * Controller implementation for in-game level presentation.
 *
 * Key concepts:
 * - Tracks pressed numbers to enforce increasing order from the start number.
 * - Owns timer/sound feedback to coordinate gameplay updates.
 * - Updates GridCallbacks for UI refreshes (progress, message, highlight).
 */
public class LevelPresenter implements LevelController {
    private static final String TAG = "[" + LevelPresenter.class.getSimpleName() + "]";

    private LevelStore gameState;
    private GridCallbacks view;
    private Level level;

    /**
     * Count of the next expected press, starting at 1; the completed count is always moveCount
     * minus one.
     */
    private int moveCount = 1;
    private List<Integer> pressedNumbers = new ArrayList<>();
    private boolean paused;
    /**
     * Stays 0 until updateStars scores a non-bonus level.
     */
    private int starCount = 0;

    // level timer
    private GameTimer timer;
    private SoundFeedback sounds;

    /**
     * When true, onPause and onResume leave the timer alone.
     */
    private boolean ignoreLifecycle = false;

    public LevelPresenter(GridCallbacks view, Level level, LevelStore gameState) {
        this.view = view;
        this.level = level;
        this.gameState = gameState;
        // A level whose time ran out or whose numbers were all found starts over with a full
        // clock, for example a 60 second limit gives 60000 ms.
        if (level.getMillisLeft() == 0 || level.getProgress() == level.getNumberCount()) {
            moveCount = level.getStartNumber();
            pressedNumbers.clear();
            level.setMillisLeft(level.getTimeLimitSeconds() * 1000);
            level.setProgress(0);
        }
        // Also runs right after the reset above, because that reset sets progress to 0.
        if (level.getProgress() == 0) {
            pressedNumbers.clear();
            level.setMillisLeft(level.getTimeLimitSeconds() * 1000);
        }
        timer = new GameTimer(view, level);
        sounds = new SoundFeedback(view.getContext(), gameState);
    }

    private void updateStars() {
        // Levels whose id is a multiple of LEVELS_PER_GROUP are bonus levels: they earn counters,
        // not stars.
        if (level.getId() % GameConstants.LEVELS_PER_GROUP == 0) {
            if (level.getBonusType() == GameConstants.BONUS_REWARD) {
                // bonus level reward: +5 on both counters
                int findNextCount = gameState.getFindNextCount();
                gameState.setFindNextCount(findNextCount + 5);
                int addTimeCount = gameState.getAddTimeCount();
                gameState.setAddTimeCount(addTimeCount + 5);
                view.setAddTimeCount(addTimeCount + 5);
                view.setFindNextCount(findNextCount + 5);
            }
        } else {
            int seconds = timer.getSecondsLeft();
            // Seconds left at or below the one-star threshold give 1 star, below the two-star
            // threshold 2 stars, otherwise 3.
            if (seconds <= level.getOneStarThreshold()) {
                starCount = 1;
            } else if (seconds >= level.getOneStarThreshold() && seconds < level.getTwoStarThreshold()) {
                starCount = 2;
            } else if (seconds >= level.getTwoStarThreshold()) {
                starCount = 3;
            }

            /**
             * Beim Fertigstellen nur dann Sterne abspeichern,
             * wenn mehr Sterne als bisher erreicht wurden.
             */
            if (gameState.getLevel(level.getId()).getStarsEarned() < starCount) {
                gameState.updateLevelStars(level.getId(), starCount);
            }
        }
        int id = level.getId();
        int totalRewardedStars = 0;
        // Levels from the second group onward add a fixed bonus to the store's star total: 2, 4 or
        // 6 for ids in [G, 2G), [2G, 3G) and [3G, 4G), where G is LEVELS_PER_GROUP.
        if (id >= GameConstants.LEVELS_PER_GROUP && id < 2 * GameConstants.LEVELS_PER_GROUP) {
            totalRewardedStars = 2;
        } else if (id >= 2 * GameConstants.LEVELS_PER_GROUP && id < 3 * GameConstants.LEVELS_PER_GROUP) {
            totalRewardedStars = 4;
        } else if (id >= 3 * GameConstants.LEVELS_PER_GROUP && id < 4 * GameConstants.LEVELS_PER_GROUP) {
            totalRewardedStars = 6;
        }

        totalRewardedStars += gameState.getTotalStars();
        // open the next locked level once enough stars were earned
        for (int i = id; i <= GameConstants.MAX_LEVEL; i++) {
            int next = i + 1;
            if (next > GameConstants.MAX_LEVEL) { // no level after MAX_LEVEL
                break;
            }
            Level nextLevel = gameState.getLevel(next);
            if (nextLevel.getStatus() == GameConstants.STATUS_OPEN && nextLevel.getStarsEarned() == 0) {
                break;
            }
            // A locked level n opens when the adjusted total reaches 2 × (n − 1), so level 6 needs
            // 10 stars.
            if (nextLevel.getStatus() == GameConstants.STATUS_LOCKED && totalRewardedStars >= (next - 1) * 2) {
                gameState.addLevelPair(next, new Pair<>(GameConstants.KEY_STATUS, GameConstants.STATUS_OPEN));
                break;
            }
        }
    }

    private void clearPaused() {
        paused = false;
    }

    private void onNumberCorrect(int numberPressed) {
        pressedNumbers.add(numberPressed);
        moveCount++;
        // With the TEST_LEVEL_DONE flag set, pressing 2 finishes the level at once.
        if (view.getContext().getResources().getBoolean(R.bool.TEST_LEVEL_DONE)) {
            if (numberPressed == 2) {
                updateStars();
                LevelDoneDialog.Outcome result = LevelDoneDialog.Outcome.DONE;
                // Bonus levels report whether their reward was kept, so the dialog can show it.
                if (level.getId() % GameConstants.LEVELS_PER_GROUP == 0) {
                    if (level.getBonusType() == GameConstants.BONUS_REWARD) {
                        result = LevelDoneDialog.Outcome.DONE_BONUS_REWARD;
                    } else if (level.getBonusType() == GameConstants.BONUS_NO_REWARD) {
                        result = LevelDoneDialog.Outcome.DONE_BONUS_NO_REWARD;
                    }
                }
                view.showLevelDone(result);

                /**
                 * Timer runnable stoppen
                 */
                timer.close();
                return;
            }
        }
        // After the last correct press moveCount is numberCount + 1, which ends the level;
        // otherwise the grid shows the next number.
        if (moveCount > level.getNumberCount()) {
            updateStars();
            LevelDoneDialog.Outcome result = LevelDoneDialog.Outcome.DONE;
            if (level.getId() % GameConstants.LEVELS_PER_GROUP == 0) {
                if (level.getBonusType() == GameConstants.BONUS_REWARD) {
                    result = LevelDoneDialog.Outcome.DONE_BONUS_REWARD;
                } else if (level.getBonusType() == GameConstants.BONUS_NO_REWARD) {
                    result = LevelDoneDialog.Outcome.DONE_BONUS_NO_REWARD;
                }
            }
            view.showLevelDone(result);
            /**
             * Timer runnable stoppen
             */
            timer.close();
        } else {
            view.showNextNumber(moveCount, level.getNumberCount());
        }
    }

    @Override
    public void addTime() {
        // The add-time counter pays for added time. It is decremented only when timer.addTime()
        // returns true.
        int addTimeCount = gameState.getAddTimeCount();
        // With no credits left the timer is stopped and the purchase dialog shown instead.
        if (addTimeCount <= 0) {
            timer.finishLevel();
            view.showBuyCreditsDialog();
        } else {
            if (timer.addTime()) {
                addTimeCount = addTimeCount - 1;
                gameState.setAddTimeCount(addTimeCount);
                view.setAddTimeCount(addTimeCount);
            }
        }
    }

    @Override
    public void onNumberPressed(String text) {
        // Text that isn't an integer throws NumberFormatException out of this method.
        int numberPressed = Integer.parseInt(text);
        view.resetFindNextRequested();
        /**
         * StartNumber
         */
        if (pressedNumbers.isEmpty() && numberPressed != level.getStartNumber()) {
            sounds.playWrongFeedback();
            view.showToast(R.string.wrong_number_pressed, Integer.toString(numberPressed));
        } else if (pressedNumbers.isEmpty() && numberPressed == level.getStartNumber()) {
            // Errors from the first correct press are logged here, not passed on.
            try {
                sounds.playRightFeedback();
                onNumberCorrect(numberPressed);
            } catch (Exception e) {
                Log.e(TAG, "onNumberPressed: start number " + numberPressed, e);
            }
        } else if (pressedNumbers.get(pressedNumbers.size() - 1) == numberPressed - 1) {
            sounds.playRightFeedback();
            onNumberCorrect(numberPressed);
        } else {
            sounds.playWrongFeedback();
            view.showToast(R.string.wrong_number_pressed, Integer.toString(numberPressed));
        }
    }

    @Override
    public void onExit() {
        view.exitLevel();
    }

    @Override
    public void restart() {
        // Restarting forfeits the bonus reward for this level.
        level.setBonusType(GameConstants.BONUS_NO_REWARD);
        paused = false;
        view.closeDialog();
        timer.start();
        // The count starts at 1 again, whatever the level's start number is.
        moveCount = 1;
        pressedNumbers.clear();
        view.showNextNumber(moveCount, level.getNumberCount());
        view.clearHighlights();
    }

    @Override
    public void attachView(GridCallbacks view) {
        this.view = view;
        timer.setView(view);
    }

    @Override
    public void resetLevel() {
        moveCount = 1;
        pressedNumbers.clear();
        timer.reset();
        paused = false;
        view.clearHighlights();
    }

    @Override
    public void goToNextLevel() {
        int requestedLevelId = level.getId() + 1;
        // Past MAX_LEVEL there is no level to open, so only a toast is shown.
        if (requestedLevelId > GameConstants.MAX_LEVEL) {
            Toast.makeText(view.getContext(), R.string.no_more_levels, Toast.LENGTH_SHORT).show();
        } else {
            // The next level opens only when it is unlocked or the
            // TEST_NEXT_LEVEL_HIDE_STARS_COUNT flag is set; the level is reset before MainActivity
            // starts with the new id.
            if (gameState.getLevel(requestedLevelId).getStatus() == GameConstants.STATUS_OPEN || view.getContext().getResources().getBoolean(R.bool.TEST_NEXT_LEVEL_HIDE_STARS_COUNT)) {
                resetLevel();
                view.closeDialog();
                Intent intent = new Intent(view.getContext(), MainActivity.class);
                intent.putExtra(GameConstants.EXTRA_LEVEL_ID, requestedLevelId);
                view.getContext().startActivity(intent);
                view.exitLevel();
            } else {
                view.showToast(R.string.level_closed_not_enough_stars_earned, "");
            }
        }
    }

    @Override
    public boolean consumeExtra(boolean alreadyRequested) {
        // The find-next counter pays for extras. When alreadyRequested is true, nothing is taken and the
        // result is false.
        int extraRound = gameState.getFindNextCount();
        // With no credits left the timer is stopped and the purchase dialog shown.
        if (extraRound <= 0) {
            timer.finishLevel();
            view.showBuyCreditsDialog();
            return false;
        } else {
            if (!alreadyRequested) {
                extraRound = extraRound - 1;
                gameState.setFindNextCount(extraRound);
                view.setFindNextCount(extraRound);
                return true;
            }
        }
        return false;
    }

    @Override
    public void reloadSoundSetting() {
        sounds.reloadSoundSetting();
    }

    @Override
    public void setIgnoreLifecycle(boolean ignoreLifecycle) {
        this.ignoreLifecycle = ignoreLifecycle;
    }

    @Override
    public int getLevelId() {
        return level.getId();
    }

    @Override
    public void showLevel() {
        view.setMessage(BaseDialogFragment.START_MESSAGE);
        // paused is cleared first because pause() only acts when paused is false; this way the
        // level always opens behind the pause dialog.
        clearPaused();
        pause();
        restoreNumbers(level.getProgress());
        view.setTimeLimit(level.getTimeLimitSeconds());
        // Milliseconds are cut down to whole seconds, so 59500 ms shows as 59.
        view.setTimeLeft((int) (level.getMillisLeft() / 1000));
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public int getCompletedCount() {
        // Both branches give moveCount minus one; for example moveCount 4 means 3 numbers were
        // found.
        return moveCount == 1 ? 0 : moveCount - 1;
    }

    @Override
    public void resetTimer() {
        level.setMillisLeft(level.getTimeLimitSeconds() * 1000);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: level.id = " + level.getId());
        // Leaving the level stores BONUS_NO_REWARD under KEY_BONUS_TYPE and clears ignoreLifecycle
        // before the timer is closed.
        gameState.addLevelPair(level.getId(), new Pair<>(GameConstants.KEY_BONUS_TYPE, GameConstants.BONUS_NO_REWARD));
        setIgnoreLifecycle(false);

        timer.close();
    }

    @Override
    public void onPause() {
        // The timer is kept unless this is a user pause with a dialog shown or lifecycle
        // handling is suppressed. Progress is saved either way.
        if (!view.isDialogShown() || !paused) {
            if (!ignoreLifecycle) {
                timer.finishLevel();
            }
        }
        // Progress is saved both on the level and in the store, so the constructor and showLevel
        // can rebuild it.
        level.setProgress(getCompletedCount());
        gameState.addLevelPair(level.getId(), new Pair<>(GameConstants.KEY_COMPLETED, getCompletedCount()));
    }

    @Override
    public void onResume() {
        if (!view.isDialogShown() || !paused) {
            if (!ignoreLifecycle) {
                timer.restore();
                paused = false;
            }
        }
        // Presses are rebuilt from the level's saved progress whether or not the timer was
        // restored.
        restoreNumbers(level.getProgress());
    }

    @Override
    public void replay() {
        paused = false;
        view.closeDialog();
        // The timer continues from where it was stopped instead of starting over.
        timer.restore();
        restoreNumbers(getCompletedCount());
    }

    @Override
    public void pause() {
        // The paused guard makes repeated calls do nothing until something clears the flag.
        if (!paused) {
            paused = true;
            timer.finishLevel();
            view.showPauseDialog();
            // The completed count is saved on each pause, so it survives if the app is then
            // closed.
            gameState.addLevelPair(level.getId(), new Pair<>(GameConstants.KEY_COMPLETED, getCompletedCount()));
        }
    }

    @Override
    public int getStars() {
        return starCount;
    }

    /**
     * Rebuilds presses as 1..number and sets the next expected count; number 3 gives presses 1, 2,
     * 3 and shows 4 next.
     */
    public void restoreNumbers(int number) {
        for (int i = 1; i <= number; i++) {
            pressedNumbers.add(i);
        }
        moveCount = number + 1;
        view.showNextNumber(moveCount, level.getNumberCount());
    }
}
