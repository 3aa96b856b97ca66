// Stand-in for the Facebook SDK (sign-in is not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    /** The stand-in's "me" request is answered from the stored account, so it carries no error. */
    public FacebookRequestError getError() {
        return null;
    }
}
