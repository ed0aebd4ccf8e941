/*
 * Makes the given ad view visible when constructed and sets it to GONE in destroy, so the ad area
 * shows only while the controller is alive.
 */
package utils;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the free version's ad banner: no ad service runs here, so it shows the ad area's
 * placeholder while the game screen lives and hides it on destroy.
 */
public final class AdController {
    private final View adView;

    public AdController(Activity activity, View adView) {
        this.adView = adView;
        adView.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        adView.setVisibility(View.GONE);
    }
}
