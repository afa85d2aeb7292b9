package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.communication.exception.NetworkException;
import in.ubee.resources.exception.ErrorHandlerManager;
import in.ubee.resources.exception.UbeeException;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The state an older-family client shares: context, HTTP client, session id and the error
 * handlers that turn a response's "errors" into exceptions. The latest client created is the
 * process-wide instance.
 */
public abstract class AppState {

    private static volatile AppState instance;

    private final Context context;
    private final RemoteFetcher httpClient;
    private final String sessionId = UUID.randomUUID().toString();
    private ErrorHandlerManager errorHandlerManager;

    protected AppState(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Request.readServerUrl(this.context);
        instance = this;
        httpClient = new RemoteFetcher(this);
    }

    public static AppState getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public RemoteFetcher getHttpClient() {
        return httpClient;
    }

    public String getSessionId() {
        return sessionId;
    }

    protected abstract ErrorHandlerManager createErrorHandlerManager();

    public synchronized void checkResponseErrors(JSONObject response) throws UbeeException {
        if (errorHandlerManager == null) {
            errorHandlerManager = createErrorHandlerManager();
        }
        errorHandlerManager.responseHandler(response);
    }

    public JSONObject fetchConfiguration(CachedModel model) throws NetworkException, UbeeException {
        return httpClient.fetchJson(model.getUrl());
    }

    public String getAccessToken() {
        return null;
    }

    public String getClientId() {
        return getAccessToken();
    }
}
