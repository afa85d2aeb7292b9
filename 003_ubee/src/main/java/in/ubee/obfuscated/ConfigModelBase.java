package in.ubee.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A JsonModel kept in the app's SharedPreferences, under the name that getStorageKey gives:
 * its @ConfigKey and @StoredField fields are saved and loaded as one JSON string.
 */
public abstract class ConfigModelBase extends JsonModel {

    private static final long serialVersionUID = 1L;
    private static final String DATA = "data";

    protected abstract String getStorageKey();

    public ConfigModelBase() {
    }

    public ConfigModelBase(Context context) {
        load(context);
    }

    /**
     * A config is on unless a subclass turns it off.
     */
    public boolean isEnabled() {
        return true;
    }

    public void load(Context context) {
        String data = preferences(context).getString(DATA, null);
        if (data != null) {
            try {
                readFields(new JSONObject(data), true);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void save(Context context) {
        preferences(context).edit().putString(DATA, writeFields(true).toString()).commit();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(getStorageKey(), Context.MODE_PRIVATE);
    }
}
