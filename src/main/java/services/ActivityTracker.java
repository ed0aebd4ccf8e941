/*
 * Lets the game report each screen shown, by name and activity, to whatever tracker it is given.
 */
package services;

import android.app.Activity;

/**
 * Screen tracking: each screen and dialog reports itself under its name when it is shown.
 */
public interface ActivityTracker {
    void track(String screenName, Activity activity);
}
