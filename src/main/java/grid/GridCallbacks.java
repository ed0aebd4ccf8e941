package grid;

import android.content.Context;
import android.util.Pair;

import app.dialogs.LevelDoneDialog;

/**
 * Callback surface for the level's screen; the host supplies its Context and whether a dialog is
 * shown.
 */
public interface GridCallbacks {

    void showNextNumber(int nextNumber, int totalNumbers);

    void setTimeLeft(int seconds);

    void setAddTimeCount(int count);

    void setTitle(String text);

    void setMessage(String message);

    void showToast(int messageId, String text);

    void setFindNextCount(int count);

    void setTimeLimit(int seconds);

    void saveLevelValue(int levelId, Pair pair);

    void showLevelDone(LevelDoneDialog.Outcome outcome);

    void clearHighlights();

    void resetFindNextRequested();

    void showPauseDialog();

    void exitLevel();

    void showBuyCreditsDialog();

    void closeDialog();

    boolean isDialogShown();

    Context getContext();
}
