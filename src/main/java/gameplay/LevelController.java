package gameplay;

import grid.GridCallbacks;

/**
 * Controller interface for level presentation logic.
 *
 * Key concepts:
 * - Encapsulates level-related commands like adding time, number presses, reset,
 *   pause, and next-level navigation.
 */
public interface LevelController {

    void addTime();

    void onNumberPressed(String text);

    void onExit();

    void restart();

    void attachView(GridCallbacks view);

    void resetLevel();

    void goToNextLevel();

    /**
     * In LevelPresenter this returns true only when an extra was taken. Passing true never takes
     * one.
     */
    boolean consumeExtra(boolean alreadyRequested);

    void reloadSoundSetting();

    /**
     * In LevelPresenter, true makes onPause and onResume leave the timer alone.
     */
    void setIgnoreLifecycle(boolean ignoreLifecycle);

    int getLevelId();

    void showLevel();

    boolean isPaused();

    int getCompletedCount();

    void resetTimer();

    void onDestroy();

    void onPause();

    void onResume();

    void replay();

    void pause();

    int getStars();
}
