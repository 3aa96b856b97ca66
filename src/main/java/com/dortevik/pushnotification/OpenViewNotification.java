/*
 * Sends a POST that marks a notification as opened, carrying its id and type, and gets the reply
 * back through its own listener methods. The reply's status is read from JSON, and errors go to an
 * empty handler.
 */
package com.dortevik.pushnotification;

import android.content.Context;

import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenViewNotification implements VolleyCustomRequest.ServiceResultListener {

    Context mContext;


    public void updateNotificationCount(Context mContext, String id, String type) {
        this.mContext = mContext;
        VolleyCustomRequest mVolleyCustomRequest = new VolleyCustomRequest(mContext);
        mVolleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getOpenViewNotification());
        mVolleyCustomRequest.setServiceResultListener(this);


        Map<String, String> params = new HashMap<>();
        params.put("notification_id", id);
        params.put("notification_type", type);

        mVolleyCustomRequest.setParams(params);
        // Service code 111 comes back as serviceCode in onResult and onError.
        mVolleyCustomRequest.executeRequest(111, false);

    }

    @Override
    public void onResult(String response, int serviceCode) {
        int status = 0;
        // If the response is not valid JSON, the exception is printed and status stays 0. optInt
        // also gives 0 when the key is missing.
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.optInt("status");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String error, String errorMessage, String errorTitle, int errorCode, int serviceCode) {


    }
}
