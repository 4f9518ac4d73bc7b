package app.movie.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** False when the setting was never stored. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
