/*
 * Holds batch-storage settings fetched from the server: upload and start timing, free-space and
 * size limits. Each field carries a ConfigKey name, and self_update_time is the only one marked
 * optional. prepare sets fixed values: 24 h self-update time, 1 min starting delay, 2 h upload
 * interval, 100 MiB minimum free space, 8 MiB folder limit and 1 MiB file limit.
 * getUpdateIntervalMillis returns selfUpdateTime, so the config's own refresh period follows the
 * server value.
 */
package in.ubee.obfuscated;

import android.content.Context;

public final class BatchConfig extends CachedModel {

    @ConfigKey(name = "upload_interval")
    private long uploadInterval;

    @ConfigKey(name = "self_update_time", optional = true)
    private long selfUpdateTime;

    @ConfigKey(name = "minimum_available_space_for_storage")
    private long minAvailableSpace;

    @ConfigKey(name = "maximum_folder_size")
    private long maxFolderSize;

    @ConfigKey(name = "maximum_file_size")
    private long maxFileSize;

    @ConfigKey(name = "starting_delay")
    private long startingDelay;

    public BatchConfig(Context context) {
        super(context);
    }

    @Override
    protected long getUpdateIntervalMillis() {
        return selfUpdateTime;
    }

    public long getMinAvailableSpace() {
        return minAvailableSpace;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMaxFolderSize() {
        return maxFolderSize;
    }

    @Override
    public Request getUrl() {
        return ServerUrls.getBatchConfigRequest();
    }

    @Override
    protected String getStorageKey() {
        return "BatchConfig";
    }

    @Override
    protected void prepare() {
        this.selfUpdateTime = 3600 * 24 * 1000;
        this.startingDelay = 60 * 1000;
        this.uploadInterval = 2 * 3600 * 1000;
        this.minAvailableSpace = 100 * 1024 * 1024;
        this.maxFolderSize = 8 * 1024 * 1024;
        this.maxFileSize = 1048576;
    }
}
