/*
 * Looks up once, by id under a given root view, the game-screen views that MainActivity works
 * with, so that it holds typed references instead of calling findViewById each time. bind makes a
 * new binding on every call. The fields are fixed at that moment and do not follow later changes
 * to the view tree.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.mlksoft.numbers.game.free.R;

import numbers.game.mlksoft.net.customviews.ImageButtonAddFindNextNumber;
import numbers.game.mlksoft.net.customviews.ImageButtonAddTimeIntervals;

/**
 * The views of activity_main that MainActivity reads, bound by id.
 */
public final class ActivityMainBinding {
    public final View root;
    public final ProgressBar progressBar;
    public final TextView nextNumberText;
    public final TextView messageText;
    public final ImageButton soundButton;
    /**
     * The generic lookup casts on assignment, so a view of another class under add_time_button or
     * find_next_number_button makes bind fail with a ClassCastException.
     */
    public final ImageButtonAddTimeIntervals addTimeButton;
    public final ToggleButton pauseButton;
    public final ImageButtonAddFindNextNumber findNextNumberButton;
    public final ImageButton cartButton;
    public final WebView webView;
    public final FrameLayout mainCountdownContainer;
    public final TextView mainCountdownTextview;
    public final TextView mainCountdownLevelNum;
    public final FrameLayout mainAdsLayout;

    /**
     * findViewById returns null for an id that is missing under root, so that field stays null and
     * the failure shows only where the field is used.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        progressBar = root.findViewById(R.id.progress_bar);
        nextNumberText = root.findViewById(R.id.next_number_text);
        messageText = root.findViewById(R.id.message_text);
        soundButton = root.findViewById(R.id.btn_sound);
        addTimeButton = root.findViewById(R.id.add_time_button);
        pauseButton = root.findViewById(R.id.btn_pause);
        findNextNumberButton = root.findViewById(R.id.find_next_number_button);
        cartButton = root.findViewById(R.id.btn_cart);
        webView = root.findViewById(R.id.web_view);
        mainCountdownContainer = root.findViewById(R.id.main_countdown_container);
        mainCountdownTextview = root.findViewById(R.id.main_countdown_textview);
        mainCountdownLevelNum = root.findViewById(R.id.main_countdown_level_num);
        mainAdsLayout = root.findViewById(R.id.main_ads_layout);
    }

    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }
}
