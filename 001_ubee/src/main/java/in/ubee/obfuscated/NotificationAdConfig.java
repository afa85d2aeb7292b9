package in.ubee.obfuscated;

import android.content.Context;

public final class NotificationAdConfig extends in.ubee.api.ads.AdConfig {

    private static NotificationAdConfig instance = null;

    @ConfigField(name = "notification_ad_enabled")
    private boolean enabled;

    public static NotificationAdConfig getInstance(Context context) {
        if (instance == null)
            instance = new NotificationAdConfig(context);
        instance.refresh(context);
        return instance;
    }

    private NotificationAdConfig(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled() {
        return enabled && super.isEnabled();
    }

    /**
     * Applies the default values to the configuration.
     */
    @Override
    protected void applyDefaults() {
        super.applyDefaults();
        enabled = true;
    }

    @Override
    public ApiRequest getServerUrl() {
        return ServerUrls.getAdsBannerConfigRequest();
    }

    @Override
    protected String getCacheKey() {
        return NotificationAdConfig.class.getPackage() + NotificationAdConfig.class.getSimpleName();
    }
}
