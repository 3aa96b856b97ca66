/*
 * Builds one multipart/form-data upload, queues it on the shared VolleySingleton queue and reports
 * the outcome to a ServiceResultListener. Callers set the method and URL, the text params and any
 * number of file parts, then call executeRequest or executeRequest2, which differ only in the
 * per-attempt timeout. buildBody assembles the whole body in memory when Volley asks for it,
 * reading each file Uri through the ContentResolver. The boundary is fixed per request so that the
 * body and the Content-Type header agree. Success passes the raw UTF-8 body with null error
 * fields; failure passes a null body, the VolleyError text, a title, a message and the HTTP status
 * or 0.
 */
package com.dortevik.network;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dortevik.utils.SessionMgmt;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data POST (text fields plus file parts read from Uris) with the same headers as
 * VolleyCustomRequest. The answer, or the error, comes back through
 * ServiceResultListener.onVolleyMultipartResult on the main thread: the body on success (null on
 * error) with the error texts and code otherwise.
 */
public class VolleyCustomMultipartRquest {

    /**
     * Volley's method codes, for passing to setMethodAndUrl.
     */
    public static int GET = Request.Method.GET;
    public static int POST = Request.Method.POST;

    /** Larger uploads (gallery videos) get this much time per attempt. */
    private static final int GALLERY_TIME_OUT = 120000;

    private final Context context;
    private final SessionMgmt sessionMgmt;
    /**
     * POST unless setMethodAndUrl says otherwise; url stays null until that call, so it must come
     * before executeRequest.
     */
    private int method = POST;
    private String url;
    /**
     * Per-attempt timeout in milliseconds for executeRequest; nothing sets it, and only
     * executeRequest2 sends with a different time.
     */
    private int timeOut = 60000;
    /**
     * setParams stores the caller's map itself, so the entries present when getBody runs are the
     * ones sent.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Parts are only added, never removed, so each execute on the same object sends every part
     * added so far, in the order added.
     */
    private final List<FilePart> files = new ArrayList<>();
    private ServiceResultListener serviceResultListener;

    /**
     * On success only resultResponse is set and errorCode is 0; on failure resultResponse is null
     * and errorCode is the HTTP status, or 0 when no response arrived. requestCode is passed back
     * so one listener can tell uploads apart.
     */
    public interface ServiceResultListener {
        void onVolleyMultipartResult(String resultResponse, String errorResponse, String errormessage1,
                                     String errormessage2, int errorCode, int requestCode);
    }

    /**
     * One queued file part; its bytes are read only when the body is built.
     */
    private static final class FilePart {
        final String name;
        final String fileName;
        final String mimeType;
        final Uri uri;

        FilePart(String name, String fileName, String mimeType, Uri uri) {
            this.name = name;
            this.fileName = fileName;
            this.mimeType = mimeType;
            this.uri = uri;
        }
    }

    public VolleyCustomMultipartRquest(Context context) {
        this.context = context;
        this.sessionMgmt = new SessionMgmt(context);
    }

    public void setMethodAndUrl(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        // A null map becomes an empty one so that buildBody can iterate without checks.
        this.params = params != null ? params : new HashMap<String, String>();
    }

    public void setServiceResultListener(ServiceResultListener serviceResultListener) {
        this.serviceResultListener = serviceResultListener;
    }

    /** An image (or any file) part with the given file name. */
    public void setFile(String partName, String fileName, Uri uri) {
        // The content type comes from the extension, with image/jpeg when there is no extension or
        // it is unknown; "photo.PNG" gives image/png.
        files.add(new FilePart(partName, fileName, mimeOf(fileName, "image/jpeg"), uri));
    }

    /** A video part named after the Uri's last path segment. */
    public void setVideoFileGallery(String partName, Uri uri) {
        // The current time plus .mp4 names the part only when the Uri has no last path segment.
        String fileName = nameOf(uri, System.currentTimeMillis() + ".mp4");
        files.add(new FilePart(partName, fileName, mimeOf(fileName, "video/mp4"), uri));
    }

    /** An audio part named after the Uri's last path segment. */
    public void setAudioFile(String partName, Uri uri) {
        // Named like video parts, with .mp3 and audio/mpeg as the fallbacks.
        String fileName = nameOf(uri, System.currentTimeMillis() + ".mp3");
        files.add(new FilePart(partName, fileName, mimeOf(fileName, "audio/mpeg"), uri));
    }

    public void executeRequest(int requestCode) {
        send(requestCode, timeOut);
    }

    /** The gallery upload: the same request with the longer time allowed for big files. */
    public void executeRequest2(int requestCode) {
        send(requestCode, GALLERY_TIME_OUT);
    }

    private void send(final int requestCode, int timeOutMs) {
        // Built once per send and captured by the request, so getBodyContentType and buildBody
        // always use the same boundary.
        final String boundary = "----dortevik" + System.currentTimeMillis();
        Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(error, requestCode);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the server declares.
                String body = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                // If the listener is null when the answer arrives, the result is dropped.
                if (serviceResultListener != null) {
                    serviceResultListener.onVolleyMultipartResult(response, null, null, null, 0, requestCode);
                }
            }

            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return buildBody(boundary);
                } catch (IOException e) {
                    // getBody may throw only AuthFailureError, so a read failure is wrapped in
                    // one; it reaches deliverError with no network response, where the title stays
                    // Network Error.
                    throw new AuthFailureError("Cannot read the file to upload", e);
                } catch (OutOfMemoryError e) {
                    // The body holds every file in memory, so a file too big for the heap is
                    // reported as a failed request.
                    throw new AuthFailureError("The file is too large to upload");
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        // Zero retries and a backoff of 1.0 give a single attempt that fails after timeOutMs; a
        // retry would upload every file again.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOutMs, 0, 1.0f));
        // Uploads are neither served from nor stored in Volley's cache.
        request.setShouldCache(false);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    private byte[] buildBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Text fields come first, one part each; a null value is sent as an empty field.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
            write(out, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
        }
        for (FilePart file : files) {
            // A part without a Uri is skipped silently, so the server never receives that field
            // name.
            if (file.uri == null) {
                continue;
            }
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + file.name + "\"; filename=\""
                    + file.fileName + "\"\r\n");
            write(out, "Content-Type: " + file.mimeType + "\r\n\r\n");
            try (InputStream in = context.getContentResolver().openInputStream(file.uri)) {
                if (in == null) {
                    // Some providers return null here; that counts as a read failure and stops the
                    // whole upload through getBody.
                    throw new IOException("No content at " + file.uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream, or 0.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // Each part's content ends with CRLF before the next boundary line.
            write(out, "\r\n");
        }
        // The delimiter with two trailing dashes marks the end of the multipart body.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        String creds = String.format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD");
        // NO_WRAP matters because a line break inside the Base64 text would break the header.
        headers.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
        headers.put("X-API-KEY", "YOUR_API_KEY");
        // The token and user id are read from SessionMgmt at send time, not when the object is
        // created.
        headers.put("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
        headers.put("USER-ID", sessionMgmt.getUserId());
        headers.put("APP-VERSION", "Android App Ver - 1.3.5, Ver Code - 45");
        // A language id other than "1" or "2", or none at all, adds no Accept-Language header.
        if ("1".equals(sessionMgmt.getKeyLanguage())) {
            headers.put("Accept-Language", "english");
        } else if ("2".equals(sessionMgmt.getKeyLanguage())) {
            headers.put("Accept-Language", "spanish");
        }
        return headers;
    }

    private void deliverError(VolleyError volleyError, int requestCode) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // 0 means no HTTP status, as when the request timed out or never connected.
        int errorCode = 0;
        String errorTitle = "Network Error";
        String errorMsg = "Unknown message";
        // With no response, only the error type picks the title, and the message stays Unknown
        // message.
        if (networkResponse == null) {
            if (volleyError instanceof TimeoutError) {
                errorTitle = "Request timeout";
            } else if (volleyError instanceof NoConnectionError) {
                errorTitle = "Failed to connect server";
            } else if (volleyError instanceof ServerError) {
                errorTitle = "Server Error";
            }
        } else {
            errorCode = networkResponse.statusCode;
            try {
                // A 422 with {"message":"Email taken"} gives code 422 with that text as both title
                // and message; if the key is missing, both become Unknown message.
                JSONObject body = new JSONObject(new String(networkResponse.data, StandardCharsets.UTF_8));
                errorMsg = body.optString("message", errorMsg);
                errorTitle = errorMsg;
            } catch (JSONException e) {
                // A body that is not a JSON object keeps the status code but gets the title
                // Unknown error.
                errorTitle = "Unknown error";
            }
        }
        Log.i("Error", errorTitle + " " + errorMsg);
        if (serviceResultListener != null) {
            // errorResponse is the Throwable text, which holds the error's class name and its
            // message.
            serviceResultListener.onVolleyMultipartResult(null, volleyError.toString(), errorTitle, errorMsg,
                    errorCode, requestCode);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String nameOf(Uri uri, String fallback) {
        // getLastPathSegment decodes the segment, so an encoded slash comes back; cutting up to
        // the last slash turns "primary:Movies/clip.mp4" into "clip.mp4".
        if (uri == null || uri.getLastPathSegment() == null) {
            return fallback;
        }
        String name = uri.getLastPathSegment();
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    private static String mimeOf(String fileName, String fallback) {
        // The extension is whatever follows the last dot; it is lower-cased because MimeTypeMap
        // matches lower-case extensions, and a name without a dot gets the fallback.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0) {
            return fallback;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        return mime != null ? mime : fallback;
    }
}
