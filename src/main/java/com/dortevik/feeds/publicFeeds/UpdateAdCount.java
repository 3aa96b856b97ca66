/*
 * Reports an ad click to the server. For a logged-in session it sends a POST to the ad-count URL
 * with the user id and ad id as parameters, and it does nothing when logged out. Both result
 * callbacks are empty, so neither the response nor any error changes anything.
 */
package com.dortevik.feeds.publicFeeds;

import android.content.Context;

import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.SessionMgmt;

import java.util.HashMap;
import java.util.Map;

public class UpdateAdCount implements VolleyCustomRequest.ServiceResultListener {


    /**
     * Each call builds a new request with this object as its listener. The id is sent as the
     * "ad_id" value exactly as given.
     */
    public void updateCount(Context context, String id) {
        SessionMgmt sessionMgmt = new SessionMgmt(context);
        if (!sessionMgmt.isLoggedIn()) return;
        VolleyCustomRequest volleyCustomRequest = new VolleyCustomRequest(context);
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getAdCountUrl());
        volleyCustomRequest.setServiceResultListener(this);
        Map<String, String> map = new HashMap<>();
        map.put("user_id", sessionMgmt.getUserId());
        map.put("ad_id", id);
        volleyCustomRequest.setParams(map);
        volleyCustomRequest.executeRequest(1134, false);
    }

    @Override
    public void onResult(String response, int requestCode) {

    }

    @Override
    public void onError(String resultError, String errMsg, String status, int errorCode, int requestCode) {

    }

}
