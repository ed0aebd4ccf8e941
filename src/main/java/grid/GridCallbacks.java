package grid;

import android.content.Context;
import android.util.Pair;

import app.dialogs.LevelDoneDialog;

/**
 * Callback surface for a grid host; the host supplies its Context and whether it is enabled.
 */
public interface GridCallbacks {

    void setGridSize(int rows, int columns);

    void setColumn(int columns);

    void setRow(int rows);

    void setTitle(String text);

    void setMessage(String message);

    void setLabel(int number, String symbol);

    void setSelection(int selection);

    void setHighlight(int selection);

    void setPair(int selection, Pair pair);

    void setListener(LevelDoneDialog.Outcome listener);

    void clearSelection();

    void resetFindNextRequested();

    void onShow();

    void onDestroy2();

    void onHide();

    void onReset();

    boolean isEnabled();

    Context getContext();
}
