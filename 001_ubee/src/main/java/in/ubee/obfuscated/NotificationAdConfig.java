/*
 * Keeps the notification ad settings in one lazily created singleton, which checks for staleness
 * and refreshes on every lookup. It adds a single enabled flag that defaults to true in prepare
 * and must agree with the base class check.
 */
package in.ubee.obfuscated;

import android.content.Context;

public final class NotificationAdConfig extends BaseAdConfig {

    private static NotificationAdConfig instance = null;

    @ConfigKey(name = "notification_ad_enabled")
    private boolean enabled;

    public static NotificationAdConfig getInstance(Context context) {
        if (instance == null)
            instance = new NotificationAdConfig(context);
        // Runs on every call, not only when the instance is first created.
        instance.refreshIfStale(context);
        return instance;
    }

    private NotificationAdConfig(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled() {
        // Both flags must be true, so a false from either one turns notification ads off.
        return enabled && super.isEnabled();
    }

    /**
     * Applies the default values to the configuration.
     */
    @Override
    protected void prepare() {
        super.prepare();
        // Defaults to true, so isEnabled then depends only on the base class check.
        enabled = true;
    }

    @Override
    public Request getUrl() {
        return ServerUrls.getAdsBannerConfigRequest();
    }

    @Override
    protected String getStorageKey() {
        return NotificationAdConfig.class.getPackage() + NotificationAdConfig.class.getSimpleName();
    }
}
