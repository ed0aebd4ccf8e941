/*
 * Tracks screens by writing a log line under the tag GameService that names the screen, the
 * activity class and the package.
 */
package services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.levels.LevelStore;

/**
 * Stand-in for the analytics service, which does not run here: while analytics is on (the
 * settings' analytics switch, kept as LevelStore's analytics flag) it logs each screen shown.
 */
public final class GameServiceImpl implements ActivityTracker {
    private static final String TAG = "GameService";
    private final Context context;
    private final LevelStore levelStore;

    public GameServiceImpl(Context context, LevelStore levelStore) {
        this.context = context;
        this.levelStore = levelStore;
    }

    @Override
    public void track(String screenName, Activity activity) {
        // The flag is read on each call, so turning analytics off stops logging from the next
        // screen on; the tests count these lines.
        if (levelStore.isAnalyticsEnabled()) {
            Log.i(TAG, "screen " + screenName + " (" + activity.getClass().getSimpleName() + ") in " + context.getPackageName());
        }
    }
}
