package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's plain key-value settings file ("plw_shared_prefs"). Reads go straight to the file;
 * writes are chained and kept pending until {@link #commit()}:
 * {@code SharedPrefs.create(ctx).putInt("k", 1).commit()}.
 */
public class SharedPrefs {

    public static final String FILE_NAME = "plw_shared_prefs";

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefs create(Context context) {
        return new SharedPrefs(context);
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public SharedPrefs putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public SharedPrefs putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public SharedPrefs putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    /** Writes the pending puts to disk; true when there was nothing to write or the write worked. */
    public boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }

    /** Removes key from the file at once, without touching other pending puts. */
    public void removeNow(String key) {
        preferences.edit().remove(key).commit();
    }

    /** Drops the puts not yet committed; what is already stored stays. */
    public void clear() {
        editor = null;
    }
}
