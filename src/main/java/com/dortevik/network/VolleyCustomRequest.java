/*
 * Sends authenticated HTTP calls through a shared Volley queue and turns each outcome into a
 * callback on one ServiceResultListener, tagged with the caller's request code. A caller sets up
 * an instance with setMethodAndUrl, optionally setParams and setTimeOut, and
 * setServiceResultListener, then starts one of the execute methods. The execute methods differ in
 * which loader they show, an extra header, whether they check for a null body, and whether the
 * body is form parameters or a raw JSON string. Successful bodies are scanned for a server
 * "errorCode" that forces a local logout before the listener sees the body, and failures are
 * mapped from the Volley error type or the HTTP status and JSON message into a title, a message
 * and a code.
 */
package com.dortevik.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dortevik.R;
import com.dortevik.utils.CustomProgress;
import com.dortevik.utils.SessionMgmt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are state shared by every request started from the same instance. Method, url and
 * timeOut are read when an execute method builds its request. Params, the session and the listener
 * are read later, when Volley sends the request or delivers its result.
 */
public class VolleyCustomRequest {
    /**
     * Has the same value, 0, as Volley's Request.Method.GET, so either one can be passed to
     * setMethodAndUrl.
     */
    public static int GET = 0;
    public static int POST = Request.Method.POST;
    private int method;
    private String url;
    /**
     * Sent unchanged in the X-API-KEY header of every request built here.
     */
    private String apiKey = "YOUR_API_KEY";
    /**
     * In milliseconds. It is the socket timeout of the single attempt each request gets, so by
     * default a call fails with TimeoutError after about 20 seconds.
     */
    private int timeOut = 20000;
    /**
     * Must be set before any response or error arrives, because every callback calls it without a
     * null check.
     */
    private ServiceResultListener serviceResultListener;
    /**
     * Stays null until setParams is called. The form-body variants hand this map to Volley when
     * the request is sent; a null or empty map results in no form body.
     */
    private Map<String, String> params = null;
    /**
     * Supplies the auth token, user id, language and login state used in the headers and in the
     * forced-logout checks.
     */
    private SessionMgmt sessionMgmt;
    private Context context;
    private String version_name;
    /**
     * Together with version_name, fills the APP-VERSION header, which reads "Android App Ver -
     * 1.3.5, Ver Code - 45".
     */
    private String version_code;


    /**
     * Used only by showProgress and disMissProgress, which only executeRequestNewUpdateVersion
     * calls; the other execute methods show and hide their loader through CustomProgress.
     */
    private KProgressHUD progressDialog = null;


    /**
     * The context is kept for toasts, the loader, the session store and the request queue.
     * showProgress casts it to Activity, so it must be an Activity when
     * executeRequestNewUpdateVersion is asked for a loader.
     */
    public VolleyCustomRequest(Context context) {
        sessionMgmt = new SessionMgmt(context);
        this.context = context;
        version_name = "1.3.5";
        version_code = "45";
    }

    /**
     * Both values are captured when an execute method creates its StringRequest, so changing them
     * later affects only requests started afterwards.
     */
    public void setMethodAndUrl(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Read once, when an execute method sets the retry policy, so a new value applies only to
     * requests started after this call.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * The map is stored by reference and read by getParams only when Volley sends the request, so
     * changing it before the request goes out changes what is sent.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Each execute call ends in at most one of these callbacks, carrying the requestCode it was
     * given, so one listener can tell several concurrent calls apart.
     */
    public interface ServiceResultListener {
        void onResult(String string, int requestcode);

        /**
         * In the execute methods, the first argument receives volleyError.toString(), the second
         * the mapped title and the third the mapped message. errorCode is the HTTP status for 400,
         * 401, 404 and 500, and 0 in every other case.
         */
        void onError(String errorTitle, String errorMsg, String errorReason, int errorCode, int requestcode);
    }

    /**
     * Sends the configured form request with the CustomProgress loader when loader is true. Unlike
     * executeRequest(int, Boolean), it does not check the body for null before parsing it and
     * calling onResult.
     */
    public void executeRequest_filter(final int requestCode, Boolean loader) {

        // The loader cannot be cancelled by the user; it is dismissed in both the success and the
        // error callback.
        if (loader) {
            CustomProgress.get().showProgress(context, false);
        }

        // Method and url are read here, so this request keeps them even if setMethodAndUrl is
        // called again before it runs.
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before any parsing, so the loader is already gone when the listener
                // runs.
                CustomProgress.get().disMissProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A success status can still carry an errorCode in the body. For example,
                    // {"errorCode":100} reads through optString as "100" and forces a logout. A
                    // body that is not a JSON object throws JSONException, which is only printed,
                    // so the raw text still reaches onResult.
                    if (jsonObject.has("errorCode")) {
                        // Acts only while the session reports a login. The social login is closed
                        // only if its SDK has been initialized.
                        if (jsonObject.optString("errorCode").equals("100")) {
                            if (sessionMgmt.isLoggedIn()) {
                                if (FacebookSdk.isInitialized()) {
                                    LoginManager.getInstance().logOut();
                                }
                                // A fresh SessionMgmt, shadowing the field of the same name,
                                // performs the logout.
                                SessionMgmt sessionMgmt = new SessionMgmt(context);
                                Toast.makeText(context, R.string.account_logged_into_another_device, Toast.LENGTH_LONG).show();
                                sessionMgmt.logoutUser();
                            }
                        }
                        // Checked separately from the "100" branch; it applies the same logout but
                        // shows the deactivation message.
                        if (jsonObject.optString("errorCode").equals("199")) {
                            if (sessionMgmt.isLoggedIn()) {
                                if (FacebookSdk.isInitialized()) {
                                    LoginManager.getInstance().logOut();
                                }
                                SessionMgmt sessionMgmt = new SessionMgmt(context);
                                Toast.makeText(context, R.string.account_deactivated, Toast.LENGTH_LONG).show();
                                sessionMgmt.logoutUser();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after any logout above, so the listener still receives the original body
                // even when the session was just cleared.
                serviceResultListener.onResult(response, requestCode);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                CustomProgress.get().disMissProgress();
                // Mapping starts from these defaults. With no HTTP response, only the title
                // changes, chosen by the Volley error type; the code stays 0 and the message stays
                // "Unknown message".
                NetworkResponse networkResponse = volleyError.networkResponse;
                int error_code = 0;
                String error_title = "Network Error";
                String error_msg = "Unknown message";
                if (networkResponse == null) {

                    // In Volley, NoConnectionError is a subclass of NetworkError, so it must be
                    // tested first or it would fall into the NetworkError branch. A plain
                    // NetworkError keeps the "Network Error" default.
                    if (volleyError instanceof TimeoutError) {
                        error_title = "Request timeout";
                    } else if (volleyError instanceof NoConnectionError) {
                        error_title = "Failed to connect server";
                    } else if (volleyError instanceof NetworkError) {
                    } else if (volleyError instanceof ServerError) {
                        error_title = "Server Error";
                    }
                } else {
                    // The body is decoded with the platform default charset. It must be a JSON
                    // object holding both "status" and "message": getString throws for a missing
                    // key, and control jumps to the catch before any status is examined.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");
                        // Example: a 401 whose body has message "Token expired" gives the title
                        // and message "Token expired Please login again" and code 401.
                        if (networkResponse.statusCode == 404) {
                            error_title = "Resource not found";
                            error_code = 404;
                        } else if (networkResponse.statusCode == 401) {
                            error_title = message + " Please login again";
                            error_code = 401;
                        } else if (networkResponse.statusCode == 400) {
                            error_title = message + " Check your inputs";
                            error_code = 400;
                        } else if (networkResponse.statusCode == 500) {
                            error_title = message + " Something is getting wrong";
                            error_code = 500;
                        } else if (networkResponse.statusCode == 100) {
                            // A status of 100 logs the user out without the isLoggedIn check the
                            // success path makes, sets the title to "Unknown message" and leaves
                            // the code at 0.
                            if (FacebookSdk.isInitialized()) {
                                LoginManager.getInstance().logOut();
                            }
                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            sessionMgmt.logoutUser();
                            error_title = "Unknown message";
                        } else {
                            error_title = message + " Something is getting wrong";
                        }
                        // For every status that parses, the message is set equal to the title, so
                        // the listener receives the same text in both arguments.
                        error_msg = error_title;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only the title changes here. The message stays "Unknown message" and the
                        // code stays 0, even for a 404 whose body was not JSON.
                        error_title = "Unknown error";
                    }


                }
                // Runs on every failure path, once per failed request. The requestCode captured
                // from the execute call identifies which call failed.
                serviceResultListener.onError(volleyError.toString(), error_title, error_msg, error_code, requestCode);
                Log.i("Error", error_title + error_msg);
                volleyError.printStackTrace();
            }
        }) {

            // Called when Volley builds the form body, not when the request is created, so it
            // returns whatever the field holds at send time.
            protected Map<String, String> getParams() throws AuthFailureError {
                return VolleyCustomRequest.this.params;
            }



            // Rebuilt each time Volley asks for headers, so a token, user id or language changed
            // in the session after queuing is still picked up when the request is sent.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The Basic credential is the user:password pair encoded in Base64. NO_WRAP keeps
                // the value on one line, because a line break inside a header value would corrupt
                // the header.
                String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                params.put("X-API-KEY", apiKey);
                // The local map shadows the params field, so these headers never mix with the form
                // parameters.
                params.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                params.put("USER-ID", sessionMgmt.getUserId());
                params.put("APP-VERSION", "Android App Ver - " + version_name + ", Ver Code - " + version_code);
                // Only language codes "1" and "2" add Accept-Language; any other stored value
                // sends no language header.
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    //English
                    params.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    //Spanish
                    params.put("Accept-Language", "spanish");
                }

                return params;
            }
        };

        // Zero retries means one attempt limited to timeOut milliseconds. Because nothing is
        // retried, the backoff multiplier never comes into play.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley does not store these responses in its cache, so each call goes to the server.
        stringRequest.setShouldCache(false);
        // This method returns at once; the outcome arrives later through the listener.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Shows a transparent, spinning KProgressHUD with the custom_loader layout and a 0.5 dim;
     * makeCancelable decides whether the user can cancel it. An activity that is finishing or
     * destroyed gets no dialog.
     */
    public void showProgress(Context context, Boolean makeCancelable) {
        // If the window token is no longer valid, show() throws BadTokenException. The exception
        // is swallowed, so the request still goes ahead without a loader.
        try {
            // A new dialog is created whenever none is showing, so later calls on the same object
            // show a fresh one after the previous one was dismissed.
            if ((progressDialog == null || !progressDialog.isShowing()) && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                View progressView = LayoutInflater.from(context).inflate(R.layout.custom_loader, null, false);
                progressDialog = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(makeCancelable)
                        .setAnimationSpeed(2)
                        .setBackgroundColor(Color.TRANSPARENT)
                        .setCustomView(progressView)
                        .setDimAmount(0.5f)
                        .show();

            }
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * This only hides the dialog and keeps the reference. showProgress builds a new one on its next
     * call, since the old one is no longer showing.
     */
    public void disMissProgress() {
        // Any exception during dismissal is swallowed, so the response callbacks that call this
        // always go on to the listener.
        try {
            if (progressDialog != null) {
                Log.e("Before d", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
                if (progressDialog.isShowing()) {
                    Log.e("final dialog", "dismiss@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same flow as executeRequest(int, Boolean), except that the loader comes from this object's
     * own showProgress and disMissProgress instead of CustomProgress.
     */
    public void executeRequestNewUpdateVersion(final int requestCode, Boolean loader) {

        if (loader) {
            // The loader is created as not cancellable, matching the CustomProgress variants.
            showProgress(context, false);



        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("1111111111111111111", "111111111111111111111111111111");
                // Dismissed before the null check, so the loader closes even when no callback
                // follows.
                disMissProgress();
                Log.d("2222222222", "2222222222222222222");
                // A null body produces no callback at all; neither onResult nor onError runs for
                // this request code.
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("errorCode")) {
                            if (jsonObject.optString("errorCode").equals("100")) {
                                if (sessionMgmt.isLoggedIn()) {
                                    if (FacebookSdk.isInitialized()) {
                                        LoginManager.getInstance().logOut();
                                    }
                                    SessionMgmt sessionMgmt = new SessionMgmt(context);
                                    Toast.makeText(context, R.string.account_logged_into_another_device, Toast.LENGTH_LONG).show();
                                    sessionMgmt.logoutUser();
                                }
                            }
                            if (jsonObject.optString("errorCode").equals("199")) {
                                if (sessionMgmt.isLoggedIn()) {
                                    if (FacebookSdk.isInitialized()) {
                                        LoginManager.getInstance().logOut();
                                    }
                                    SessionMgmt sessionMgmt = new SessionMgmt(context);
                                    Toast.makeText(context, R.string.account_deactivated, Toast.LENGTH_LONG).show();
                                    sessionMgmt.logoutUser();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    serviceResultListener.onResult(response, requestCode);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // The same mapping as executeRequest_filter. Without an HTTP response, the title
                // comes from the error type; otherwise it comes from the status code and the JSON
                // message.
                disMissProgress();
                NetworkResponse networkResponse = volleyError.networkResponse;
                int error_code = 0;
                String error_title = "Network Error";
                String error_msg = "Unknown message";
                if (networkResponse == null) {

                    if (volleyError instanceof TimeoutError) {
                        error_title = "Request timeout";
                    } else if (volleyError instanceof NoConnectionError) {
                        error_title = "Failed to connect server";
                    } else if (volleyError instanceof NetworkError) {
                    } else if (volleyError instanceof ServerError) {
                        error_title = "Server Error";
                    }
                } else {
                    // Example: a 500 whose body is {"status":"0","message":"Failed"} gives the
                    // title and message "Failed Something is getting wrong" and code 500.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");
                        if (networkResponse.statusCode == 404) {
                            error_title = "Resource not found";
                            error_code = 404;
                        } else if (networkResponse.statusCode == 401) {
                            error_title = message + " Please login again";
                            error_code = 401;
                        } else if (networkResponse.statusCode == 400) {
                            error_title = message + " Check your inputs";
                            error_code = 400;
                        } else if (networkResponse.statusCode == 500) {
                            error_title = message + " Something is getting wrong";
                            error_code = 500;
                        } else if (networkResponse.statusCode == 100) {
                            if (FacebookSdk.isInitialized()) {
                                LoginManager.getInstance().logOut();
                            }
                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            sessionMgmt.logoutUser();
                            error_title = "Unknown message";
                        } else {
                            error_title = message + " Something is getting wrong";
                        }
                        error_msg = error_title;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error_title = "Unknown error";
                    }


                }
                serviceResultListener.onError(volleyError.toString(), error_title, error_msg, error_code, requestCode);
                Log.i("Error", error_title + error_msg);
                volleyError.printStackTrace();
            }
        }) {

            // Resolves to the outer params field; the local map of the same name exists only
            // inside getHeaders.
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }


            // The same header set as executeRequest_filter, built fresh on each call.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                params.put("X-API-KEY", apiKey);
                params.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                params.put("USER-ID", sessionMgmt.getUserId());
                params.put("APP-VERSION", "Android App Ver - " + version_name + ", Ver Code - " + version_code);
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    //English
                    params.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    //Spanish
                    params.put("Accept-Language", "spanish");
                }

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The plain form-parameter variant: it uses the CustomProgress loader and checks the body for
     * null before parsing it and calling onResult.
     */
    public void executeRequest(final int requestCode, Boolean loader) {

        if (loader) {
            CustomProgress.get().showProgress(context, false);
        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CustomProgress.get().disMissProgress();
                // With a null body, nothing reaches the listener; only the loader has been
                // dismissed.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("errorCode")) {
                            if (jsonObject.optString("errorCode").equals("100")) {
                                if (sessionMgmt.isLoggedIn()) {
                                    if (FacebookSdk.isInitialized()) {
                                        LoginManager.getInstance().logOut();
                                    }
                                    SessionMgmt sessionMgmt = new SessionMgmt(context);
                                    Toast.makeText(context, R.string.account_logged_into_another_device, Toast.LENGTH_LONG).show();
                                    sessionMgmt.logoutUser();
                                }
                            }
                            if (jsonObject.optString("errorCode").equals("199")) {
                                if (sessionMgmt.isLoggedIn()) {
                                    if (FacebookSdk.isInitialized()) {
                                        LoginManager.getInstance().logOut();
                                    }
                                    SessionMgmt sessionMgmt = new SessionMgmt(context);
                                    Toast.makeText(context, R.string.account_deactivated, Toast.LENGTH_LONG).show();
                                    sessionMgmt.logoutUser();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    serviceResultListener.onResult(response, requestCode);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                CustomProgress.get().disMissProgress();
                NetworkResponse networkResponse = volleyError.networkResponse;
                int error_code = 0;
                String error_title = "Network Error";
                String error_msg = "Unknown message";
                // Without an HTTP response, the title follows the error type in the order below,
                // and the code stays 0.
                if (networkResponse == null) {

                    if (volleyError instanceof TimeoutError) {
                        error_title = "Request timeout";
                    } else if (volleyError instanceof NoConnectionError) {
                        error_title = "Failed to connect server";
                    } else if (volleyError instanceof NetworkError) {
                    } else if (volleyError instanceof ServerError) {
                        error_title = "Server Error";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        // Both keys are read before any status branch runs; if either is missing,
                        // control goes straight to the catch.
                        String message = response.getString("message");
                        // Statuses other than 400, 401, 404, 500 and 100 still use the server
                        // message with the generic suffix but keep code 0. For example, a 403 with
                        // message "Forbidden" gives "Forbidden Something is getting wrong" and
                        // code 0.
                        if (networkResponse.statusCode == 404) {
                            error_title = "Resource not found";
                            error_code = 404;
                        } else if (networkResponse.statusCode == 401) {
                            error_title = message + " Please login again";
                            error_code = 401;
                        } else if (networkResponse.statusCode == 400) {
                            error_title = message + " Check your inputs";
                            error_code = 400;
                        } else if (networkResponse.statusCode == 500) {
                            error_title = message + " Something is getting wrong";
                            error_code = 500;
                        } else if (networkResponse.statusCode == 100) {
                            if (FacebookSdk.isInitialized()) {
                                LoginManager.getInstance().logOut();
                            }
                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            sessionMgmt.logoutUser();
                            // The listener sees this title and message after the session has
                            // already been cleared.
                            error_title = "Unknown message";
                        } else {
                            error_title = message + " Something is getting wrong";
                        }
                        error_msg = error_title;
                    } catch (JSONException e) {
                        // A body that is not JSON keeps the default message and code 0 while the
                        // title becomes "Unknown error".
                        e.printStackTrace();
                        error_title = "Unknown error";
                    }
                }
                serviceResultListener.onError(volleyError.toString(), error_title, error_msg, error_code, requestCode);
                Log.i("Error", error_title + error_msg);
                volleyError.printStackTrace();
            }
        }) {

            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                params.put("X-API-KEY", apiKey);
                params.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                params.put("USER-ID", sessionMgmt.getUserId());
                params.put("APP-VERSION", "Android App Ver - " + version_name + ", Ver Code - " + version_code);
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    //English
                    params.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    //Spanish
                    params.put("Accept-Language", "spanish");
                }

                return params;
            }
        };

        // A single attempt, as in the other variants. The multiplier of 1.0 in place of the
        // default changes nothing while retries are zero.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1.0f));
        stringRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Follows executeRequest_filter, including the unchecked body in onResult. It also sends the
     * CHECK-DISABLE-ACCOUNT header, and its getParams reads the field through the implicit outer
     * reference.
     */
    public void executeRequestEditProfile(final int requestCode, Boolean loader) {


        if (loader) {
            CustomProgress.get().showProgress(context, false);


        }

        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                CustomProgress.get().disMissProgress();

                // As in executeRequest_filter, a JSONException here is only printed, and the
                // listener is still called below.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("errorCode")) {
                        if (jsonObject.optString("errorCode").equals("100")) {
                            if (sessionMgmt.isLoggedIn()) {
                                if (FacebookSdk.isInitialized()) {
                                    LoginManager.getInstance().logOut();
                                }
                                SessionMgmt sessionMgmt = new SessionMgmt(context);
                                Toast.makeText(context, R.string.account_logged_into_another_device, Toast.LENGTH_LONG).show();
                                sessionMgmt.logoutUser();
                            }
                        }
                        if (jsonObject.optString("errorCode").equals("199")) {
                            if (sessionMgmt.isLoggedIn()) {
                                if (FacebookSdk.isInitialized()) {
                                    LoginManager.getInstance().logOut();
                                }
                                SessionMgmt sessionMgmt = new SessionMgmt(context);
                                Toast.makeText(context, R.string.account_deactivated, Toast.LENGTH_LONG).show();
                                sessionMgmt.logoutUser();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body goes to the listener after any forced logout, exactly as in
                // executeRequest_filter.
                serviceResultListener.onResult(response, requestCode);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                CustomProgress.get().disMissProgress();
                NetworkResponse networkResponse = volleyError.networkResponse;
                int error_code = 0;
                String error_title = "Network Error";
                String error_msg = "Unknown message";
                if (networkResponse == null) {

                    if (volleyError instanceof TimeoutError) {
                        error_title = "Request timeout";
                    } else if (volleyError instanceof NoConnectionError) {
                        error_title = "Failed to connect server";
                    } else if (volleyError instanceof NetworkError) {
                    } else if (volleyError instanceof ServerError) {
                        error_title = "Server Error";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        // The message from the server body becomes the prefix of every title
                        // except the 404 and 100 cases.
                        String message = response.getString("message");
                        if (networkResponse.statusCode == 404) {
                            error_title = "Resource not found";
                            error_code = 404;
                        } else if (networkResponse.statusCode == 401) {
                            error_title = message + " Please login again";
                            error_code = 401;
                        } else if (networkResponse.statusCode == 400) {
                            error_title = message + " Check your inputs";
                            error_code = 400;
                        } else if (networkResponse.statusCode == 500) {
                            error_title = message + " Something is getting wrong";
                            error_code = 500;
                        } else if (networkResponse.statusCode == 100) {
                            if (FacebookSdk.isInitialized()) {
                                LoginManager.getInstance().logOut();
                            }
                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            sessionMgmt.logoutUser();
                            error_title = "Unknown message";
                        } else {
                            error_title = message + " Something is getting wrong";
                        }
                        error_msg = error_title;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error_title = "Unknown error";
                    }


                }
                serviceResultListener.onError(volleyError.toString(), error_title, error_msg, error_code, requestCode);
                Log.i("Error", error_title + error_msg);
                volleyError.printStackTrace();
            }
        }) {

            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }


            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                params.put("X-API-KEY", apiKey);
                params.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                // This is the only header that sets this variant apart from the other form
                // variants; its value is always "no".
                params.put("CHECK-DISABLE-ACCOUNT", "no");
                params.put("USER-ID", sessionMgmt.getUserId());
                params.put("APP-VERSION", "Android App Ver - " + version_name + ", Ver Code - " + version_code);
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    //English
                    params.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    //Spanish
                    params.put("Accept-Language", "spanish");
                }

                return params;
            }
        };

        // A single attempt of timeOut milliseconds, with caching off, as in the other form
        // variants.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }


    /**
     * Sends contentStr as a raw JSON body instead of form parameters, so setParams has no effect
     * here. If contentStr is null, no body is sent. Unlike the other variants, withLoader is a
     * primitive boolean.
     */
    public void executeRequest(final String contentStr, final int requestCode, final boolean withLoader){

        if (withLoader) {
            CustomProgress.get().showProgress(context, false);
        }

        // Lambdas replace the anonymous listeners; they still read the instance fields and the
        // effectively final arguments.
        StringRequest stringRequest = new StringRequest(method, url, response ->
        {
            CustomProgress.get().disMissProgress();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("errorCode")) {
                    // Only errorCode "100" is handled in this variant; a "199" body reaches the
                    // listener without any logout.
                    if (jsonObject.optString("errorCode").equals("100")) {
                        if (sessionMgmt.isLoggedIn()) {
                            LoginManager.getInstance().logOut();
                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            // Shows the session_out message in a short toast, where the other
                            // variants show longer toasts with different messages.
                            Toast.makeText(context, R.string.session_out, Toast.LENGTH_SHORT).show();
                            sessionMgmt.logoutUser();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // There is no null check on the body before parsing it and calling the listener, as in
            // executeRequest_filter.
            serviceResultListener.onResult(response, requestCode);
        }, volleyError -> {
            // From here on, the error mapping matches the other variants, including the status-100
            // logout.
            CustomProgress.get().disMissProgress();
            NetworkResponse networkResponse = volleyError.networkResponse;
            int error_code = 0;
            String error_title = "Network Error";
            String error_msg = "Unknown message";
            if (networkResponse == null) {

                if (volleyError instanceof TimeoutError) {
                    error_title = "Request timeout";
                } else if (volleyError instanceof NoConnectionError) {
                    error_title = "Failed to connect server";
                } else if (volleyError instanceof NetworkError) {
                } else if (volleyError instanceof ServerError) {
                    error_title = "Server Error";
                }
            } else {
                // Decoded with the platform default charset, as in the other variants; the body
                // must hold both "status" and "message" before any status branch runs.
                String result = new String(networkResponse.data);
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    if (networkResponse.statusCode == 404) {
                        error_title = "Resource not found";
                        error_code = 404;
                    } else if (networkResponse.statusCode == 401) {
                        error_title = message + " Please login again";
                        error_code = 401;
                    } else if (networkResponse.statusCode == 400) {
                        error_title = message + " Check your inputs";
                        error_code = 400;
                    } else if (networkResponse.statusCode == 500) {
                        error_title = message + " Something is getting wrong";
                        error_code = 500;
                    } else if (networkResponse.statusCode == 100) {
                        if (FacebookSdk.isInitialized()) {
                            LoginManager.getInstance().logOut();
                        }
                        SessionMgmt sessionMgmt = new SessionMgmt(context);
                        sessionMgmt.logoutUser();
                        error_title = "Unknown message";
                    } else {
                        error_title = message + " Something is getting wrong";
                    }
                    error_msg = error_title;
                } catch (JSONException e) {
                    e.printStackTrace();
                    error_title = "Unknown error";
                }
            }
            serviceResultListener.onError(volleyError.toString(), error_title, error_msg, error_code, requestCode);
            Log.i("Error", error_title + error_msg);
            volleyError.printStackTrace();
        }) {
            @Override
            public byte[] getBody() {
                // Encoded with the platform default charset, which is UTF-8 on Android.
                return contentStr == null ? null : contentStr.getBytes();
            }

            // The same headers as executeRequest, without CHECK-DISABLE-ACCOUNT, rebuilt on each
            // call.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                params.put("X-API-KEY", apiKey);
                params.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                params.put("USER-ID", sessionMgmt.getUserId());
                params.put("APP-VERSION", "Android App Ver - " + version_name + ", Ver Code - " + version_code);
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    //English
                    params.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    //Spanish
                    params.put("Accept-Language", "spanish");
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Replaces the form content type Volley would otherwise declare, so the server
                // reads the body as JSON.
                return "application/json";
            }
        };


        // One attempt of timeOut milliseconds. There is no setShouldCache call here, so caching
        // stays at the request's default, unlike the other variants.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1.0f));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Replaces the single listener shared by every request of this instance, including requests
     * already queued, because the callbacks read the field only when they run.
     */
    public void setServiceResultListener(ServiceResultListener serviceResultListener) {
        this.serviceResultListener = serviceResultListener;
    }
}
