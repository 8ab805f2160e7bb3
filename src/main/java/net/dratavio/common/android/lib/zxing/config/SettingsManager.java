/*
 * Keeps app settings as strings in an in-memory map that is mirrored to a private
 * SharedPreferences file named after the Application class. initSettings fills the map from that
 * file, using a default for each key, so it should run before getPar or the typed getters, which
 * read only the map. setPar and saveSetting(key, value, ctx) write to both the map and the file.
 * The other save methods copy map values into a SharedPreferences object the caller passes in.
 * getInstance hands out one shared object.
 */
package net.dratavio.common.android.lib.zxing.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SettingsManager {

    public static final String KEY_PREF_BASE_URL = "prefKeyBaseUrl";
    public static final String KEY_PREF_BEEP = "prefKeyBeep";
    public static final String KEY_PREF_GPS = "prefKeyGps";
    public static final String KEY_PREF_LANGUAGE = "prefKeyLanguage";
    public static final String KEY_PREF_PUSH = "prefKeyPush";
    public static final String KEY_PREF_VIBRATE = "prefKeyVibrate";

    public static final String KEY_PREF_KEY_ID = "prefKeyId";
    public static final String KEY_PREF_APP_VERSION = "prefKeyAppVersion";
    public static final String KEY_PREF_KEY_MOB_ID = "prefKeyMobId";

    /**
     * Order matters here, because initSettings pairs the i-th key with the i-th entry of
     * defaultValues.
     */
    private final static String[] keys = {KEY_PREF_BASE_URL, KEY_PREF_BEEP, KEY_PREF_GPS, KEY_PREF_LANGUAGE, KEY_PREF_PUSH, KEY_PREF_VIBRATE, KEY_PREF_KEY_ID, KEY_PREF_APP_VERSION,KEY_PREF_KEY_MOB_ID};
    // keys beyond the end of this array default to an empty string
    private final static String[] defaultValues = {"http://appserver.codes.example/", "true", "true", "", "true", "true"};

    /**
     * Created by getInstance on its first call and returned unchanged on later calls.
     */
    private static SettingsManager me;

    public static SettingsManager getInstance() {
        if (me == null) {
            me = new SettingsManager();
        }
        return me;
    }

    public static final String SERVER_IP = "pushserver.example";

    Map<String, String> par = new HashMap<String, String>();

    /**
     * Empties only the preferences file; the map keeps its values until initSettings runs again.
     */
    public void clearAllData(Context ctx) {
        SharedPreferences settings = getPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    private SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(Application.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * A stored value wins over its default. For example, the third key with nothing stored gets
     * "true", and the last key gets "".
     */
    public void initSettings(Context ctx) {
        initialized = true;
        SharedPreferences settings = getPreferences(ctx);
        for (int i = 0; i < keys.length; i++) {
            if (i < defaultValues.length) {
                par.put(keys[i], settings.getString(keys[i], defaultValues[i]));
            } else {
                par.put(keys[i], settings.getString(keys[i], ""));
            }
        }
    }

    public Map<String, String> getPars() {
        return par;
    }

    public void setPar(String key, String value, Context ctx) {
        par.put(key, value);
        saveSetting(key, value, ctx);
    }

    /**
     * Stores the decimal text, so 42 becomes "42"; a null Integer becomes "null".
     */
    public void setPar(String key, Integer value, Context ctx) {
        par.put(key, "" + value);
        saveSetting(key, "" + value, ctx);
    }

    public void setPar(String key, Double value, Context ctx) {
        par.put(key, "" + value);
        saveSetting(key, "" + value, ctx);
    }

    public String getPar(String key) {
        return par.get(key);
    }

    public void saveAllSettings(SharedPreferences preferences) {
        Iterator<String> it = par.keySet().iterator();
        SharedPreferences.Editor editor = preferences.edit();
        while (it.hasNext()) {
            String key = it.next();
            editor.putString(key, par.get(key));
            editor.commit();
        }
    }

    public void saveSetting(String key, SharedPreferences prefs) {
        SharedPreferences.Editor sp = prefs.edit();
        sp.putString(key, par.get(key));
        sp.commit();

    }

	public void saveSetting(String key, Context ctx) {
        saveSetting(key, par.get(key), ctx);
	}

	public void saveSetting(String key, String value, Context ctx) {
        // Without a context nothing is written, and the map is left unchanged as well.
        if (ctx == null)
            return;
        SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor sp = prefs.edit();
		sp.putString(key, value);
		sp.commit();
        par.put(key, value);
	}

    /**
     * Returns null when the key has no value or its text is not an integer; for example, "true"
     * gives null.
     */
    public Integer getInt(String key) {
        try {
            return Integer.parseInt(par.get(key));
        } catch (Exception e) {
            return null;
        }
    }

    public Double getDouble(String key) {
        try {
            return Double.parseDouble(par.get(key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the exact text "true" yields true, and any other stored text yields false. def is
     * returned only when the key has no value.
     */
    public Boolean getBoolean(String key, boolean def) {
        try {
            return par.get(key).equals("true");
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Becomes true once initSettings has been called; nothing here resets it.
     */
    public boolean initialized = false;

}
