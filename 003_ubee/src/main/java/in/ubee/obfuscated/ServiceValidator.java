package in.ubee.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import in.ubee.api.UbeeClient;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.UnauthorizedAccessException;
import in.ubee.api.models.AppCredentials;

import java.util.Arrays;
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

    /**
     * The host's manifest must ask for the INTERNET permission.
     */
    public static void checkEnvironment(Context context) {
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null && Arrays.asList(permissions).contains(android.Manifest.permission.INTERNET)) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        throw new IllegalStateException("Ubee needs the android.permission.INTERNET permission");
    }

    public static void checkAdsRegistration() throws UnauthorizedAccessException {
        UbeeClient client = UbeeClient.getInstance();
        checkRegistration(client != null ? client.getAdsCredentials() : null);
    }

    public static void checkMapsRegistration() throws UnauthorizedAccessException {
        UbeeClient client = UbeeClient.getInstance();
        checkRegistration(client != null ? client.getApiCredentials() : null);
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
