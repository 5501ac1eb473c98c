// Stand-in for the Facebook Android SDK (not served here): requests complete with no data and an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Stored but never sent; in the SDK these choose the returned fields.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onCompleted(null, new GraphResponse("no Facebook service in this build")));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
