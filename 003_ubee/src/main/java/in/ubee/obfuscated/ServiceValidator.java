package in.ubee.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.models.AppCredentials;

import java.util.HashSet;
import java.util.Set;

/**
 * The older family's gates: the Android version, the host's permissions, the credentials a call
 * needs, and the per-tag switch that a logged error turns on (Logger.logError) to stop a loop.
 */
public final class ServiceValidator {

    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    private static final Set<String> validated = new HashSet<String>();

    public static void checkSdkVersion() throws InvalidAndroidSDKVersion {
        if (Build.VERSION.SDK_INT < MIN_SDK_VERSION) {
            throw new InvalidAndroidSDKVersion("Ubee needs Android API " + MIN_SDK_VERSION + " or newer");
        }
    }

    public static void checkEnvironment(Context context) {
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("Ubee needs the android.permission.INTERNET permission");
        }
    }

    public static void checkAdsRegistration() throws UnauthorizedAccessException {
        AppState state = AppState.getInstance();
        checkRegistration(state != null ? state.getAdsCredentials() : null);
    }

    public static void checkMapsRegistration() throws UnauthorizedAccessException {
        AppState state = AppState.getInstance();
        checkRegistration(state != null ? state.getApiCredentials() : null);
    }

    public static void checkLocationRegistration(LocationAuthModel credentials) throws UnauthorizedAccessException {
        checkRegistration(credentials);
    }

    private static void checkRegistration(AppCredentials credentials) throws UnauthorizedAccessException {
        if (credentials == null || Preconditions.isEmpty(credentials.getAppId())
                || Preconditions.isEmpty(credentials.getAppSecret())) {
            throw new UnauthorizedAccessException(UnauthorizedAccessException.DEFAULT_MESSAGE);
        }
    }

    public static synchronized boolean isValidated(String tag) {
        return validated.contains(tag);
    }

    public static synchronized void markValidated(String tag) {
        validated.add(tag);
    }
}
