/*
 * Saves a device token in the session and, for a logged-in user, posts it with the user id and a
 * fixed device type to the token-update endpoint. Results and errors are received but not acted
 * on.
 */
package com.dortevik.network;

import android.content.Context;

import com.android.volley.Request;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.SessionMgmt;

import java.util.HashMap;
import java.util.Map;

public class UpdateGCMToken implements VolleyCustomRequest.ServiceResultListener {

    public void updateUserLocation(Context context, String deviceToken) {
        SessionMgmt sessionMgmt = new SessionMgmt(context);
        // The token is stored even when the user is logged out, so it is already in the session
        // later. A null token leaves the stored one unchanged but is still put in the request.
        if(deviceToken!=null)
        sessionMgmt.setGcmToken(deviceToken);

        if (!sessionMgmt.isLoggedIn()) {
            return;
        }

        VolleyCustomRequest volleyCustomRequest = new VolleyCustomRequest(context);
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getUpdateGcmToken());
        volleyCustomRequest.setServiceResultListener(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", sessionMgmt.getUserId());
        params.put("device_token", deviceToken);
        // The device type is always sent as "1".
        params.put("device_type_id", "1");

        volleyCustomRequest.setParams(params);
        volleyCustomRequest.executeRequest(Request.Method.POST, false);
    }

    /**
     * The server response is ignored, and so are errors in the method below.
     */
    @Override
    public void onResult(String result, int requestType) {

    }

    @Override
    public void onError(String error, String message, String statusCode, int validateType, int requestType) {

    }
}
