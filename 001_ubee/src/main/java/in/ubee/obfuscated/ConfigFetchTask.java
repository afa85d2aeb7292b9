/*
 * Fetches a remote config's JSON on a worker thread and applies it, unless ComponentGuard blocks
 * the configuration component. Defaults are reapplied before parsing, so each fetch starts from
 * default values. recordUpdate then stamps the time and saves. A null reply changes nothing and
 * leaves the timestamp as it was, so the next refresh tries again. Every Throwable is logged
 * rather than escaping the thread.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.api.ApiClient;
import in.ubee.communication.exception.NetworkException;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

public class ConfigFetchTask implements Runnable {

    private Context context;
    private RemoteConfig config;

    public ConfigFetchTask(Context context, RemoteConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            if (!ComponentGuard.isBlocked("ConfigurationModel")) {
                JSONObject jsonConfig = ApiClient.getInstance().requestConfig(config);
                if (jsonConfig != null) {
                    config.applyDefaults();
                    config.parseFromJSON(jsonConfig);
                    config.recordUpdate(context);
                }
            }
        } catch (UbeeException e) {
            ErrorLogger.log(e);
        } catch (NetworkException e) {
            ErrorLogger.log(e);
        } catch (Throwable t) {
            ErrorLogger.log("ConfigurationModel", t);
        }
    }
}
