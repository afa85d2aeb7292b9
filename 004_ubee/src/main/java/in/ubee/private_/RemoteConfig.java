package in.ubee.private_;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import in.ubee.models.util.ModelBase;
import in.ubee.models.util.PersistentModel;

import org.json.JSONObject;

/**
 * Remote configuration object that is able to load itself from the backend endpoint.
 */
public abstract class RemoteConfig extends PersistentModel {

    public static final String TAG = LogTags.tagFor(RemoteConfig.class);

    /**
     * Stores last update timestamp.
     */
    @ModelBase.JsonField(name = "last_updating_timestamp")
    private long lastUpdateTimestamp;

    /**
     * Time period to wait between 2 contiguous updates (ms).<br>
     * Updates are done only if the time since the last update is greater than this value.
     */
    @ModelBase.JsonField(name = "self_update_time")
    protected long selfUpdateTime = DEFAULT_UPDATE_PERIOD;

    protected static final long DEFAULT_UPDATE_PERIOD = TimeUnit.DAYS.toMillis(1);

    protected abstract void resetToDefaults();

    /**
     * Defaults are set before restore so fields absent from the stored copy keep their defaults.
     * Reversing the order would overwrite restored values.
     */
    protected RemoteConfig(final Context context, int version) {
        super(version, true);
        // Defaults first
        resetToDefaults();
        // Restore the initial values
        restore(context);
    }

    @Override
    protected boolean clear(Context context) {
        boolean success = super.clear(context);
        // Only after a successful clear. A zero timestamp makes isUpdateDue true on the next
        // check.
        if (success) {
            this.lastUpdateTimestamp = 0;
            resetToDefaults();
        }
        return success;
    }

    /**
     * Returns the endpoint address used for updating the configuration.
     */
    public abstract Endpoint getUpdateSource();

    protected boolean isUpdateDue() {
        // Example: a last update at 1,000 with the 86,400,000 ms default is due only once the
        // clock passes 86,401,000.
        return System.currentTimeMillis() > lastUpdateTimestamp + selfUpdateTime;
    }

    /**
     * Update this instance from the backend if an update is due.
     * @throws ApiError
     */
    protected synchronized boolean update(final Context context) throws ApiError {
        if (isUpdateDue()) {
            final JSONObject response = AdLoader.fetchConfig(context, this);
            // Reset before parsing so keys missing from the response fall back to defaults rather
            // than keep old values. If the fetch throws, the timestamp is unchanged and the next
            // call retries.
            resetToDefaults();
            parseFromJSON(response);
            lastUpdateTimestamp = System.currentTimeMillis();
            save(context);
            return true;
        }
        return false;
    }
}
