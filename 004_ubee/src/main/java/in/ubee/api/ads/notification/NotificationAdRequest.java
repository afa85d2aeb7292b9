package in.ubee.api.ads.notification;

/**
 * The host's settings for notification ads (Ubee.setNotificationAdRequest): the small icon, and
 * whether the notification plays the default sound and vibrates (vibration needs VIBRATE).
 */
public class NotificationAdRequest {

    private int notificationIconResourceId = android.R.drawable.sym_def_app_icon;
    private boolean soundEnabled;
    private boolean vibrationEnabled;

    public int getNotificationIconResourceId() {
        return notificationIconResourceId;
    }

    public void setNotificationIconResourceId(int notificationIconResourceId) {
        this.notificationIconResourceId = notificationIconResourceId;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }
}
