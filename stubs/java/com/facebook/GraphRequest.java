// Stand-in for the Facebook SDK (sign-in is not rebuilt here): the Graph "me" request, answered
// from the signed-in account's profile with the fields asked for ("fields" parameter; id and name
// when none are asked for), on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                String fields = parameters.getString("fields", "id,name");
                me.put("id", accessToken.profile.opt("id"));
                for (String field : fields.split(",")) {
                    String name = field.trim().split("[.{]")[0]; // "picture.type(large)" -> picture
                    Object value = accessToken.profile.opt(name);
                    if (value != null) me.put(name, value);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (callback != null) callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
