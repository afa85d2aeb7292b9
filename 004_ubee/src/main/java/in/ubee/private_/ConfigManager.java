/*
 * Holds one process-wide set of five remote configuration objects and refreshes them on a
 * background task. getInstance creates the singleton lazily; its constructor builds each config
 * from the given context, and the typed static getters return the entry at a fixed array slot.
 * refreshConfigs starts a single background pass that asks every config to update itself. It skips
 * the pass when all configs are still fresh or a previous pass has not finished.
 */
package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import in.ubee.api.SdkState;

/**
 * A collection manager of Remote Configuration objects.
 */
public class ConfigManager {
    private static final String TAG = LogTags.tagFor(ConfigManager.class);
    private static volatile ConfigManager instance;
    /**
     * Slot order is fixed by the constructor and must match the index each typed getter casts: 0
     * scan timing, 1 bootstrap, 2 ad settings, 3 crowdsourcing, 4 tracking.
     */
    private RemoteConfig[] configs = new RemoteConfig[5];
    private BackgroundTask2 loadTask;

    public static ScanTimingConfig getSecurityConfig(Context context) {
        return (ScanTimingConfig) getInstance(context).configs[0];
    }

    public static BootstrapConfig getBootstrapConfig(Context context) {
        return (BootstrapConfig) getInstance(context).configs[1];
    }

    public static AdSettingsConfig getAdSettingsConfig(Context context) {
        return (AdSettingsConfig) getInstance(context).configs[2];
    }

    public static CrowdSourcingConfig getCrowdConfig(Context context) {
        return (CrowdSourcingConfig) getInstance(context).configs[3];
    }

    public static TrackingConfig getTrackingConfig(Context context) {
        return (TrackingConfig) getInstance(context).configs[4];
    }

    private ConfigManager(Context context) {
        configs[0] = new ScanTimingConfig(context);
        configs[1] = new BootstrapConfig(context);
        configs[2] = new AdSettingsConfig(context);
        configs[3] = new CrowdSourcingConfig(context);
        configs[4] = new TrackingConfig(context);
    }

    protected static ConfigManager getInstance(Context context) {
        // Double-checked locking on the volatile field. Only the context passed on the first call
        // is used to build the configs; contexts passed later are ignored.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Update in background all the cached configs.
     * @param context Context
     * @param callback Callback with the list of updated configurations, or the exception if one
     *                 was thrown during the update.
     * @return True if an updated process has been triggered. False otherwise.
     */
    public static boolean refreshConfigs(
            final Context context, @Nullable final Callback<List<RemoteConfig>> callback) {
        final ConfigManager manager = getInstance(context);
        // Returns false, and never calls the callback, when every config is still within its
        // update period or the previous task has not finished.
        if (!manager.allConfigsUpToDate() && !manager.isLoadTaskRunning()) {
            manager.loadTask = new BackgroundTask2() {
                @Override
                protected void work() {
                    // The list holds one entry per config, in array order. A config whose update
                    // throws ApiError contributes null, so if slot 2 fails the callback receives
                    // [c0, c1, null, c3, c4]. A config whose update was not yet due is still
                    // listed.
                    final List<RemoteConfig> updated = new ArrayList<>(manager.configs.length);
                    for (RemoteConfig config : manager.configs) {
                        try {
                            config.update(context);
                            updated.add(config);
                        } catch (ApiError apiError) {
                            updated.add(null);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(updated);
                    }
                }

                @Override
                protected void onError(Throwable e) {
                    ErrorReporter.report(TAG, e, SdkState.Product.CONFIGURABLE_MODELS, true);
                    if (callback != null) {
                        callback.onFailure(new WrappedException(e));
                    }
                }
            };
            manager.loadTask.start(TAG);
            return true;
        }
        return false;
    }

    private boolean isLoadTaskRunning() {
        return loadTask != null && !loadTask.isFinished();
    }

    private boolean allConfigsUpToDate() {
        for (RemoteConfig config : configs) {
            if (config.isUpdateDue()) {
                return false;
            }
        }
        return true;
    }
}
