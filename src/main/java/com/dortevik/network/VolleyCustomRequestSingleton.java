/*
 * Builds and queues Volley string requests from one shared set of settings held on a single
 * app-wide instance: method, URL, form params, timeout and result listener. Callers get the
 * instance, set the method and URL, optionally the params or timeout, set a listener, then call an
 * execute method. That method captures the params and listener at that moment, adds auth, key,
 * session, version and language headers, and passes the request to VolleySingleton's queue.
 * Success bodies are checked for session-ending error codes before the raw text reaches onResult,
 * and failures are turned into a message and numeric code for onError.
 */
package com.dortevik.network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.dortevik.R;
import com.dortevik.utils.CustomProgress;
import com.dortevik.utils.SessionMgmt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This is a custom Singleton class which has methods to execute Volley Request
 */
public class VolleyCustomRequestSingleton {

    /*
     *Declared constants
     */
    public static int POST = 1;
    /**
     * These go straight into the StringRequest constructor, so they must match Volley's
     * Request.Method codes, where GET is 0 and POST is 1; they are not final, so reassigning them
     * changes what later callers pass.
     */
    public static int GET = 0;
    /*
     * Listener for service results
     */
    private ServiceResultListener serviceResultListener;
    /*
     *Variables Declaration
     */
    private int method;
    /**
     * Set together with method by setMethodAndUrl; method starts at 0, which Volley reads as GET,
     * while url starts null, so setMethodAndUrl has to run before any execute method.
     */
    private String url;
    /**
     * Read only by the two form-param execute methods; the JSON-body variant ignores it.
     */
    private Map<String, String> params = null;
    /**
     * Sent as the X-API-KEY header on every request built here.
     */
    private String apiKey = "YOUR_API_KEY";
    private Context context;
    /**
     * Milliseconds, used as the initial timeout of each request's retry policy; with the default,
     * one attempt waits up to 20 seconds.
     */
    private int timeOut = 20000;
    /**
     * Sent in the APP_VERSION header; it is set once in the constructor and never changes.
     */
    private String version_name;
    /**
     * Read again on every header build and login check, so a session change between requests shows
     * up in the next one.
     */
    private SessionMgmt sessionMgmt;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static VolleyCustomRequestSingleton mVolleyRequest;


    /**
     * The constructor is public, so an instance made directly has its own method, url, params and
     * listener, separate from the getInstance one.
     */
    public VolleyCustomRequestSingleton(Context context) {
        sessionMgmt = new SessionMgmt(context);
        this.context = context;
        version_name = "1.3.5";
    }

    /*
     *
     * Returning the instance of VolleyCustomRequestSingleton
     *
     * */
    public static VolleyCustomRequestSingleton getInstance(Context context) {
        // Only the first Context passed in is kept; later calls return the same instance with that
        // first Context. Method, url, params and listener are shared; each request takes their
        // values when it is queued.
        if (mVolleyRequest == null)
            mVolleyRequest = new VolleyCustomRequestSingleton(context);

        return mVolleyRequest;
    }

    /*
     *
     * Setting the request method and URL of the service
     *
     * */
    public void setMethodAndUrl(int method, String url) {
        // The values stay until replaced, so a later request that does not call this again reuses
        // the last method and URL.
        this.method = method;
        this.url = url;
    }

    /*
     *
     * Setting the Time out of the Service
     *
     * */
    public void setTimeOut(int timeOut) {
        // Read when each execute method builds its retry policy, so it applies to every request
        // queued after this call on the same instance.
        this.timeOut = timeOut;
    }

    /*
     *
     * Setting the params of the service
     *
     * */
    public void setParams(Map<String, String> params) {
        // Only the map reference is kept, so later edits by the caller to that same map are seen
        // by any request that has not yet built its body.
        this.params = params;
    }

    /*
     *
     * Executing the service, In order to call this service apt parameters and its
     * locations should be set correctly
     *
     * */

    public void executeRequest_filter(final int sync_refCode, Boolean progress) {

        // progress is a boxed Boolean, so passing null throws on unboxing here, before anything is
        // queued.
        if (progress)
            CustomProgress.get().showProgress(context, false);

        // Copying into finals binds the callbacks below to this request's params and listener,
        // even if another caller changes the shared fields before the response arrives.
        final Map<String, String> requestParams = params;
        final ServiceResultListener resultListener = serviceResultListener;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String JString) {

                // Dismissed on every response, whether or not this call showed the progress
                // dialog.
                CustomProgress.get().disMissProgress();
                try {
                    // Parsing only looks for errorCode; a body that is not a JSON object throws
                    // JSONException, which is logged, and the raw text still goes to onResult.
                    JSONObject jsonObject = new JSONObject(JString);
                    if (jsonObject.has("errorCode")) {
                        // optString turns a numeric errorCode into text, so both 100 and "100"
                        // match; the isLoggedIn check means a repeat of this code after logout
                        // shows no second toast.
                        if (jsonObject.optString("errorCode").equals("100") &&
                                sessionMgmt.isLoggedIn()) {

                            if (FacebookSdk.isInitialized())
                                LoginManager.getInstance().logOut();

                            // This local SessionMgmt shadows the field inside the block;
                            // logoutUser is called on the new one.
                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            Toast.makeText(context, R.string.account_logged_into_another_device,
                                    Toast.LENGTH_LONG).show();
                            sessionMgmt.logoutUser();
                        }
                        // A separate if rather than else-if, so the "199" check runs after the
                        // "100" one and only differs in the message shown.
                        if(jsonObject.optString("errorCode").equals("199") &&
                                sessionMgmt.isLoggedIn()){
                            if (FacebookSdk.isInitialized())
                                LoginManager.getInstance().logOut();

                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            Toast.makeText(context, R.string.account_deactivated,
                                    Toast.LENGTH_LONG).show();
                            sessionMgmt.logoutUser();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Always reached after the session checks, including after a forced logout; if no
                // listener was set before executing, the captured null makes this call throw.
                resultListener.onResult(JString, sync_refCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomProgress.get().disMissProgress();

                String myerror = "Network Error";
                String output = "Unknown message";

                //default errorCode
                int errorCode = 0;

                // A null networkResponse means no HTTP reply came back, so the message is chosen
                // by exception type and errorCode stays 0.
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so
                    // testing NetworkError first would label every lost connection "Network
                    // Error".
                    if (error instanceof TimeoutError) {
                        myerror = "Request timeout";
                    } else if (error instanceof NoConnectionError) {
                        myerror = "Failed to connect server";
                    } else if (error instanceof NetworkError) {
                        myerror = "Network Error";
                    } else if (error instanceof ServerError) {
                        myerror = "Server Error";
                    }
                    //default errorCode
                    errorCode = 0;
                } else {
                    // Decodes the error body with the platform default charset, which is UTF-8 on
                    // Android.
                    String result = new String(response.data);
                    String message;

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status value is unused, but getString throws when the key is
                        // missing. A 404 body of {"message":"x"} therefore lands in the catch with
                        // "Unknown error" and code 0.
                        jsonObject.getString("status");
                        message = jsonObject.getString("message");

                        // Worked case: a 401 with message "Token expired" gives myerror and output
                        // "Token expired Please login again" and errorCode 401.
                        if (response.statusCode == 404) {
                            myerror = "Resource not found";
                            errorCode = 404;
                        } else if (response.statusCode == 401) {
                            myerror = message + " Please login again";
                            errorCode = 401;
                        } else if (response.statusCode == 400) {
                            myerror = message + " Check your inputs";
                            errorCode = 400;
                        } else if (response.statusCode == 500) {
                            myerror = message + " Something is getting wrong";
                            errorCode = 500;
                        } else if (response.statusCode == 100){
                            if (FacebookSdk.isInitialized())
                                LoginManager.getInstance().logOut();

                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            sessionMgmt.logoutUser();
                            myerror = "Unknown message";
                        } else {
                            myerror = message + " Something is getting wrong";
                        }
                        // output copies myerror only when the body parsed; on the paths without a
                        // parsed body it keeps "Unknown message".
                        output = myerror;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myerror = "Unknown error";
                        errorCode = 0;
                    }
                }
                // The first argument is Volley's exception text, the second the friendly message,
                // then output, code and the caller's reference code.
                resultListener.onError(error.toString(), myerror, output, errorCode, sync_refCode);
                Log.i("Error", myerror + output);
                error.printStackTrace();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The params taken when this request was built are sent, so calling setParams
                // again before Volley builds the body does not change what is sent.
                return requestParams;
            }


            // Volley calls this when it sends the request, not when it is queued, so the token,
            // user id and language come from the session as it is at send time.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                final String AUTH = "Authorization";
                String username = "YOUR_API_USERNAME";
                String password = "YOUR_API_PASSWORD";
                // Basic auth carries base64 of "username:password"; NO_WRAP keeps the value on one
                // line, because a line break inside a header value would break the header.
                String encodedAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                headers.put(AUTH, encodedAuth);

                headers.put("X-API-KEY", apiKey);
                headers.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                headers.put("USER-ID", sessionMgmt.getUserId());

                headers.put("APP_VERSION", version_name);
                // Stored language "1" maps to english and "2" to spanish; any other value sends no
                // Accept-Language header.
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    headers.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    headers.put("Accept-Language", "spanish");
                }

                return headers;
            }

        };
        // Zero retries means one attempt only, so the backoff multiplier of 1 never comes into
        // play; a 20000 timeout fails after about 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
        // The response is neither read from nor stored in Volley's cache, so repeated calls always
        // reach the server.
        request.setShouldCache(false);

        // Queued on the shared queue from VolleySingleton; both callbacks run later on Volley's
        // delivery thread.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same flow as executeRequest_filter; the only differences in this method are the extra Log.e
     * lines for the raw response and the error.
     */
    public void executeRequest(final int sync_refCode, Boolean progress) {

        if (progress)
            CustomProgress.get().showProgress(context, false);

        final Map<String, String> requestParams = params;
        final ServiceResultListener resultListener = serviceResultListener;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String JString) {

                CustomProgress.get().disMissProgress();
                try {
                    JSONObject jsonObject = new JSONObject(JString);
                    if (jsonObject.has("errorCode")) {
                        if (jsonObject.optString("errorCode").equals("100") &&
                                sessionMgmt.isLoggedIn()) {

                            if (FacebookSdk.isInitialized())
                                LoginManager.getInstance().logOut();

                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            Toast.makeText(context, R.string.account_logged_into_another_device,
                                    Toast.LENGTH_LONG).show();
                            sessionMgmt.logoutUser();
                        }
                        if(jsonObject.optString("errorCode").equals("199") &&
                                sessionMgmt.isLoggedIn()){
                            if (FacebookSdk.isInitialized())
                                LoginManager.getInstance().logOut();

                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            Toast.makeText(context, R.string.account_deactivated,
                                    Toast.LENGTH_LONG).show();
                            sessionMgmt.logoutUser();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultListener.onResult(JString, sync_refCode);
                // Logs the full response body at error level after the listener has run.
                Log.e("DorteVik", JString + " sync");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomProgress.get().disMissProgress();

                String myerror = "Network Error";
                String output = "Unknown message";

                //default errorCode
                int errorCode = 0;

                // Error mapping matches the filter variant: no reply gives a type-based message,
                // and a reply needs "status" and "message" keys to yield a status-based message.
                NetworkResponse response = error.networkResponse;
                if (response == null) {
                    if (error instanceof TimeoutError) {
                        myerror = "Request timeout";
                    } else if (error instanceof NoConnectionError) {
                        myerror = "Failed to connect server";
                    } else if (error instanceof NetworkError) {
                        myerror = "Network Error";
                    } else if (error instanceof ServerError) {
                        myerror = "Server Error";
                    }
                    //default errorCode
                    errorCode = 0;
                } else {
                    String result = new String(response.data);
                    String message;

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing "status" or "message" key jumps to the catch, so the caller
                        // gets "Unknown error" with code 0.
                        jsonObject.getString("status");
                        message = jsonObject.getString("message");

                        if (response.statusCode == 404) {
                            myerror = "Resource not found";
                            errorCode = 404;
                        } else if (response.statusCode == 401) {
                            myerror = message + " Please login again";
                            errorCode = 401;
                        } else if (response.statusCode == 400) {
                            myerror = message + " Check your inputs";
                            errorCode = 400;
                        } else if (response.statusCode == 500) {
                            myerror = message + " Something is getting wrong";
                            errorCode = 500;
                        } else if (response.statusCode == 100){
                            if (FacebookSdk.isInitialized())
                                LoginManager.getInstance().logOut();

                            SessionMgmt sessionMgmt = new SessionMgmt(context);
                            sessionMgmt.logoutUser();
                            myerror = "Unknown message";
                        } else {
                            myerror = message + " Something is getting wrong";
                        }
                        output = myerror;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myerror = "Unknown error";
                        errorCode = 0;
                    }
                }
                resultListener.onError(error.toString(), myerror, output, errorCode, sync_refCode);
                Log.i("Error", myerror + output);
                error.printStackTrace();
                Log.e("DorteVik", error.toString() + " Sync");
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The params map captured when this request was built is what gets sent.
                return requestParams;
            }


            // Rebuilt every time Volley asks, with the same headers as the other two execute
            // methods.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                final String AUTH = "Authorization";
                String username = "YOUR_API_USERNAME";
                String password = "YOUR_API_PASSWORD";
                String encodedAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                headers.put(AUTH, encodedAuth);

                headers.put("X-API-KEY", apiKey);
                headers.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                headers.put("USER-ID", sessionMgmt.getUserId());

                headers.put("APP_VERSION", version_name);
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    headers.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    headers.put("Accept-Language", "spanish");
                }

                return headers;
            }

        };
        // One attempt, timed by the current timeOut, as in the other variants.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
        request.setShouldCache(false);

        // Queued once; nothing here cancels or deduplicates a request to the same URL.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Sends bodyContent as a JSON body instead of form params, so setParams has no effect here; b
     * is a primitive boolean, so it cannot be null.
     */
    public void executeRequest(final String bodyContent, final int sync_refCode, boolean b) {

        if (b)
            CustomProgress.get().showProgress(context, false);

        final ServiceResultListener resultListener = serviceResultListener;
        // Uses lambdas for the listeners but keeps the same success flow: dismiss progress, check
        // errorCode, then pass the raw text to onResult.
        StringRequest request = new StringRequest(method, url, JString -> {

            CustomProgress.get().disMissProgress();
            try {
                JSONObject jsonObject = new JSONObject(JString);
                if (jsonObject.has("errorCode")) {
                    // Only errorCode "100" is checked here, and it shows the session_out message
                    // in a short toast.
                    if (jsonObject.optString("errorCode").equals("100") &&
                            sessionMgmt.isLoggedIn()) {
                        LoginManager.getInstance().logOut();
                        SessionMgmt sessionMgmt = new SessionMgmt(context);
                        Toast.makeText(context, R.string.session_out, Toast.LENGTH_SHORT).show();
                        sessionMgmt.logoutUser();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultListener.onResult(JString, sync_refCode);
        }, error -> {
            CustomProgress.get().disMissProgress();

            String myerror = "Network Error";
            String output = "Unknown message";

            //default errorCode
            int errorCode = 0;

            // No reply means the message comes from the exception type alone, with errorCode 0.
            NetworkResponse response = error.networkResponse;
            if (response == null) {
                if (error instanceof TimeoutError) {
                    myerror = "Request timeout";
                } else if (error instanceof NoConnectionError) {
                    myerror = "Failed to connect server";
                } else if (error instanceof NetworkError) {
                    myerror = "Network Error";
                } else if (error instanceof ServerError) {
                    myerror = "Server Error";
                }
                //default errorCode
                errorCode = 0;
            } else {
                String result = new String(response.data);
                String message;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status value is discarded, but a missing key sends control to the catch.
                    jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (response.statusCode == 404) {
                        myerror = "Resource not found";
                        errorCode = 404;
                    } else if (response.statusCode == 401) {
                        myerror = message + " Please login again";
                        errorCode = 401;
                    } else if (response.statusCode == 400) {
                        myerror = message + " Check your inputs";
                        errorCode = 400;
                    } else if (response.statusCode == 500) {
                        myerror = message + " Something is getting wrong";
                        errorCode = 500;
                    } else if (response.statusCode == 100){
                        if (FacebookSdk.isInitialized())
                            LoginManager.getInstance().logOut();

                        SessionMgmt sessionMgmt = new SessionMgmt(context);
                        sessionMgmt.logoutUser();
                        myerror = "Unknown message";
                    } else {
                        myerror = message + " Something is getting wrong";
                    }
                    output = myerror;
                } catch (JSONException e) {
                    e.printStackTrace();
                    myerror = "Unknown error";
                    errorCode = 0;
                }
            }
            resultListener.onError(error.toString(), myerror, output, errorCode, sync_refCode);
            Log.i("Error", myerror + output);
            error.printStackTrace();
        }
        ) {

            @Override
            public byte[] getBody() {
                // A null bodyContent sends no body; otherwise the text is encoded with the
                // platform default charset, UTF-8 on Android.
                return bodyContent == null ? null : bodyContent.getBytes();
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                final String AUTH = "Authorization";
                String username = "YOUR_API_USERNAME";
                String password = "YOUR_API_PASSWORD";
                String encodedAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                headers.put(AUTH, encodedAuth);

                headers.put("X-API-KEY", apiKey);
                headers.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                headers.put("USER-ID", sessionMgmt.getUserId());

                headers.put("APP_VERSION", version_name);
                if (sessionMgmt.getKeyLanguage().equals("1")) {
                    headers.put("Accept-Language", "english");
                } else if (sessionMgmt.getKeyLanguage().equals("2")) {
                    headers.put("Accept-Language", "spanish");
                }

                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Replaces Volley's form-encoded default, so the server is told the body is JSON
                // and not urlencoded params.
                return "application/json";
            }
        };

        // No setShouldCache call follows, so caching stays at Volley's default for this request.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Only one listener is held; requests already queued keep the listener that was set when they
     * were queued.
     */
    public void setServiceResultListener(ServiceResultListener serviceResultListener) {
        this.serviceResultListener = serviceResultListener;
    }

    /*
     * Interface for returning the response of service call
     * to the caller
     * */
    public interface ServiceResultListener {
        /**
         * The reference code is the value the caller passed to execute, which lets one listener
         * tell apart several requests that are in flight at once.
         */
        void onResult(String result, int reference_code);
        /**
         * Arguments arrive in this order: Volley's exception text, friendly message, output,
         * HTTP-based code or 0, then the caller's reference code.
         */
        void onError(String error, String errorMessage,String output,  int errorCode, int reference_code);
    }
}
