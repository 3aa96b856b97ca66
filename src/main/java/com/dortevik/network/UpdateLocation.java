/*
 * Reverse-geocodes a location into city, state and country and, for a logged-in user, posts them
 * with the coordinates, app version and user id through the shared request singleton. The two
 * entry points differ in geocoder locale, parameter keys and timestamp. Each call stores the
 * context, session and AppUtils in fields that onResult reads later, so a response is handled with
 * whatever the latest call stored. onResult posts the returned notification count as a sticky
 * EventBus event and saves the online status in the session. showAppUpdateDialog builds an
 * app-update prompt linking to the store, with a Later option that records a session flag.
 */
package com.dortevik.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.dortevik.R;
import com.dortevik.home.NotificationCount;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.SessionMgmt;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocation implements VolleyCustomRequestSingleton.ServiceResultListener {

    private Context context;
    private SessionMgmt sessionMgmt;
    private AppUtils appUtils;
    String currentVersion = "";
    String installCode;


    /**
     * Same as updateUserLocation but geocodes in Spanish and sends the place names under the _spe
     * keys, without a timestamp. It also sets the sessionMgmt field used by onResult.
     */
    public void updateUserLocationSpanish(Context context, Location location) {
        sessionMgmt = new SessionMgmt(context);
        appUtils = new AppUtils();
        this.context = context;
        if (!sessionMgmt.isLoggedIn()) {
            return;
        }
        String city = "";
        String state = "";
        String country = "";
        Locale spanishLocale = new Locale("es", "ES");
        Geocoder geocoder = new Geocoder(context,  spanishLocale);
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses.size() != 0) {
                city = addresses.get(0).getLocality();
                if (null == city)
                    city = "";

                state = addresses.get(0).getAdminArea();
                if (null == state)
                    state = "";
                country = addresses.get(0).getCountryName();
                if (null == country)
                    country = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        VolleyCustomRequestSingleton volleyCustomRequest = VolleyCustomRequestSingleton.getInstance(context);
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getUpdateLocationRequest());
        volleyCustomRequest.setServiceResultListener(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", sessionMgmt.getUserId());
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("city_spe", city);
        params.put("version_no", appUtils.getVersion(context));
        params.put("device_type", "1");
        params.put("state_spe", state);
        params.put("country_spe", country);

        volleyCustomRequest.setParams(params);
        volleyCustomRequest.executeRequest(Request.Method.POST, false);
    }

    public void updateUserLocation(Context context, Location location) {
        // The fields are assigned before the login check, so even a logged-out call replaces the
        // context and session that onResult will use.
        sessionMgmt = new SessionMgmt(context);
        appUtils = new AppUtils();
        this.context = context;
        if (!sessionMgmt.isLoggedIn()) {
            return;
        }
        String city = "";
        String state = "";
        String country = "";

        // Locale.US makes the geocoder return English place names, which are sent under the plain
        // city, state and country keys.
        Geocoder geocoder = new Geocoder(context, Locale.US);
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            // If the lookup throws, or returns no usable list, the exception is caught below.
            // City, state and country then stay empty strings, and the request is still sent with
            // only the coordinates.
            if (addresses.size() != 0) {
                // Each missing address part becomes "" so the parameter map never holds a null
                // place name.
                city = addresses.get(0).getLocality();
                if (null == city)
                    city = "";

                state = addresses.get(0).getAdminArea();
                if (null == state)
                    state = "";
                country = addresses.get(0).getCountryName();
                if (null == country)
                    country = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The request object is one shared instance. Its method, URL, listener and params are all
        // set on it just before executeRequest, which sends with whatever was set last.
        VolleyCustomRequestSingleton volleyCustomRequest = VolleyCustomRequestSingleton.getInstance(context);
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getUpdateLocationRequest());
        volleyCustomRequest.setServiceResultListener(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", sessionMgmt.getUserId());
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("city", city);
        params.put("version_no", appUtils.getVersion(context));
        params.put("device_type", "1");
        params.put("state", state);
        params.put("country", country);
        // The current time is sent as epoch milliseconds in decimal text.
        params.put("timestamp", System.currentTimeMillis()+"");

        volleyCustomRequest.setParams(params);
        volleyCustomRequest.executeRequest(Request.Method.POST, false);
    }

    @Override
    public void onError(String error, String message, String statusCode, int validateType, int requestType) {
        // Errors are only logged, with no retry and no change to the session.
        Log.d("locationUpdate", error);

    }

    @Override
    public void onResult(String jsonResponse, int requestType) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // appUtils is null only if neither update method has run on this instance. The first
            // count post also needs the app to be in the foreground.
            if(appUtils!=null) {
                if(appUtils.isApplicationInForeground(context))
                    EventBus.getDefault().postSticky(new NotificationCount(jsonObject.optString("notification_count")));
                Log.d("NotificationCount", jsonObject.optString("notification_count")+" ------");
            }
            // When online status is present the count is posted again, even if already posted
            // above.
            if (jsonObject.has("online_status")){
                // The online status string is stored as received; the count is posted whether or
                // not the app is in the foreground.
                sessionMgmt.setKeyIsOnline(jsonObject.optString("online_status"));
                EventBus.getDefault().postSticky(new NotificationCount(jsonObject.optString("notification_count")));
                Log.d("NotificationCount", jsonObject.optString("notification_count")+" ------");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showAppUpdateDialog(final Context context, String message, boolean forceUpdate) {
        // Uses the given context for the dialog builder, and the non-forced button casts the same
        // context to Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(context.getString(R.string.new_version_text));
        builder.setMessage(message);
        builder.setCancelable(false);

        // The forced variant offers only the update button, and with setCancelable(false) there is
        // no way to skip it. The other variant also offers Later.
        if (forceUpdate) {
            builder.setPositiveButton(context.getString(R.string.update_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The store link is built from the application's package name and opened with
                    // ACTION_VIEW.
                    String str = "http://market.android.com/details?id="
                            + context.getApplicationContext().getPackageName();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(str));
                    context.startActivity(rateIntent);
                }
            });

        } else {
            // Besides opening the store link, this button finishes the screen, so a context that
            // is not an Activity throws ClassCastException on tap.
            builder.setPositiveButton(context.getString(R.string.update_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str = "http://market.android.com/details?id="
                            + context.getApplicationContext().getPackageName();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(str));
                    context.startActivity(rateIntent);
                    ((Activity) context).finish();
                }
            });
            // Later stores "1" through the sessionMgmt field, which is set only after one of the
            // update methods has run.
            builder.setNegativeButton(context.getString(R.string.later_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reminds you later
                    sessionMgmt.setUpdateDialogValue("1");
                }
            });
        }
        builder.show();
    }

}
