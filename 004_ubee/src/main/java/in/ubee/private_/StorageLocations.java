package in.ubee.private_;

import android.content.Context;

import java.io.File;

/**
 * Where crowdsourcing keeps its logs: the walks (primary) and the access points seen (secondary),
 * in the app's private files.
 */
public enum StorageLocations {
    INSTANCE;

    public File getPrimaryDir(Context context) {
        return new File(context.getFilesDir(), "crowdsourcing/traces");
    }

    public File getSecondaryDir(Context context) {
        return new File(context.getFilesDir(), "crowdsourcing/wifi");
    }
}
