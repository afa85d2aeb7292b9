/*
 * Base for configs fetched from the server. Construction applies defaults, then loads the stored
 * copy. refresh starts a background fetch once the current time passes lastUpdated plus
 * getUpdateInterval; the cache key is the tag, so one fetch runs per key. With lastUpdated still
 * 0, a fetch is due at once. recordUpdate stamps and saves after a fetch.
 */
package in.ubee.obfuscated;

import android.content.Context;

public abstract class RemoteConfig extends ConfigModel {

    @ConfigField(name = "last_updating_timestamp@HYIDFaDFS") private long lastUpdated;

    public abstract ApiRequest getServerUrl();
    protected abstract void applyDefaults();
    protected abstract long getUpdateInterval();

    public RemoteConfig(Context context) {
        applyDefaults();
        loadFromStorage(context);
    }

    protected void refresh(Context context) {
        if (isUpdateDue()) {
            ConfigLoader.startFetch(context, getCacheKey(), this);
        }
    }

    private boolean isUpdateDue() {
        return (System.currentTimeMillis() > (lastUpdated + getUpdateInterval()));
    }

    public void recordUpdate(Context context) {
        lastUpdated = System.currentTimeMillis();
        saveToStorage(context);
    }
}
