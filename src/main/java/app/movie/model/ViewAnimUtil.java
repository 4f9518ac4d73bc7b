package app.movie.model;

import android.view.View;

/**
 * Shows and hides the filter menu's option rows and turns its button.
 */
public class ViewAnimUtil {
    private static final long DURATION = 200;

    public static void init(View v) {
        v.setVisibility(View.GONE);
    }

    public static void showIn(View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.animate().alpha(1f).setDuration(DURATION);
    }

    public static void showOut(View v) {
        v.animate().cancel();
        v.setVisibility(View.GONE);
    }

    /** Turns the button to 135 degrees while the menu is open, and back when it is closed. */
    public static void rotateFab(View v, boolean rotate) {
        v.animate().rotation(rotate ? 135f : 0f).setDuration(DURATION);
    }
}
