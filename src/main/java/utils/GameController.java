/*
 * Runs a countdown of startValue seconds in one-second steps over two attached views and reports
 * to one Listener: reloadWebView as the countdown begins, then removeDialog,
 * resetFindNextRequested and onResumeGame when it ends. attachViews must come before start, and
 * setCallback can be called again to point at a new activity.
 */
package utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.dialogs.BaseDialogFragment;

/**
 * The countdown before a level. As it starts, the listener loads the level's page, hidden; it counts
 * down in the countdown view, then hides it and has the listener resume play. It lives in the view
 * model, so a recreated activity attaches its views and itself again.
 */
public final class GameController {
    public interface Listener {
        void onResumeGame();

        void reloadWebView();

        void resetFindNextRequested();

        void removeDialog(String dialogBaseTag);
    }

    /**
     * Three seconds unless changed, the wait the tests idle through before play.
     */
    private int startValue = 3;
    private View countdownLayout;
    private TextView countdownText;
    private Listener callback;
    private CountDownTimer timer;
    private boolean running;

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public void attachViews(View countdownLayout, TextView countdownText) {
        this.countdownLayout = countdownLayout;
        this.countdownText = countdownText;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Any earlier timer is cancelled first, so a second start restarts the countdown instead of
     * running two; the views must already be attached, or this throws.
     */
    public void start() {
        release();
        running = true;
        countdownLayout.setVisibility(View.VISIBLE);
        countdownText.setText(String.valueOf(startValue));
        if (callback != null) {
            callback.reloadWebView();
        }
        // A startValue of 3 gives a 3000 ms timer that ticks every second; a tick at 1990 ms shows
        // (1990 + 999) / 1000 = 2.
        timer = new CountDownTimer(startValue * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded up.
                countdownText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before the callbacks, so isRunning is already false when play resumes.
                running = false;
                countdownLayout.setVisibility(View.GONE);
                if (callback != null) {
                    callback.removeDialog(BaseDialogFragment.pauseDialogTag);
                    callback.resetFindNextRequested();
                    callback.onResumeGame();
                }
            }
        }.start();
    }

    /**
     * After cancelling, onFinish never runs, so no callback fires and the countdown view keeps
     * whatever visibility it had.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }
}
