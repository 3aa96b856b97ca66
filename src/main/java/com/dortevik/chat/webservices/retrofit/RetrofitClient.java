/*
 * Creates Retrofit services that read replies as plain strings and run callbacks on the main
 * thread. An interceptor adds session headers to each request. An upload service made for a local
 * message row gets its own client, registered under that row's id. cancelRequest removes that
 * client and cancels its calls, and the client also unregisters itself once it has no calls left.
 */
package com.dortevik.chat.webservices.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dortevik.chat.socket.NetworkSocketConstant;
import com.dortevik.utils.SessionMgmt;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services. The default base is the chat server; a service made for a local
 * message row keeps its client under that row's id so that its upload can be cancelled.
 */
public class RetrofitClient {
    /**
     * Maps local row ids to their upload clients. Access is synchronized on the map because
     * callers and OkHttp's idle callback can run on different threads.
     */
    private static final HashMap<String, OkHttpClient> uploadClients = new HashMap<>();

    private static String getChatBaseUrl() {
        // A system property can override the socket constant used as the base URL.
        return System.getProperty("dortevik.chatUrl", NetworkSocketConstant.SOCKET_MAIN_URL);
    }

    public static <S> S createService(Class<S> serviceClass, Context context) {
        return createService(getChatBaseUrl(), serviceClass, context);
    }

    public static <S> S createService(Class<S> serviceClass, Context context, String localDbId) {
        // A separate client per upload, with 120-second read and write timeouts, means cancelAll
        // stops only this upload.
        OkHttpClient client = buildClient(context, 120);
        if (localDbId != null) {
            client.dispatcher().setIdleCallback(() -> {
                synchronized (uploadClients) {
                    // The entry is removed only if it is still this client, since a newer upload
                    // for the same row may have replaced it.
                    if (uploadClients.get(localDbId) == client) {
                        uploadClients.remove(localDbId);
                    }
                }
            });
            synchronized (uploadClients) {
                // A second upload for the same id replaces the first client, which cancelRequest
                // can no longer reach.
                uploadClients.put(localDbId, client);
            }
        }
        return build(getChatBaseUrl(), client).create(serviceClass);
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass, Context context) {
        // Requests that are not uploads use 30-second read and write timeouts.
        return build(baseUrl, buildClient(context, 30)).create(serviceClass);
    }

    /** Cancels the upload started for the given local message row, if one is running. */
    public static void cancelRequest(String localDbId) {
        OkHttpClient client;
        synchronized (uploadClients) {
            client = uploadClients.remove(localDbId);
        }
        if (client != null) {
            // cancelAll cancels both queued and running calls of this client; Retrofit then
            // reports them as failures.
            client.dispatcher().cancelAll();
        }
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                // replies reach the screens on the main thread, which they touch
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    private static OkHttpClient buildClient(Context context, int timeoutSeconds) {
        // One SessionMgmt per client; its getters are called inside the interceptor, so each
        // request asks for the token and user id when it is sent.
        final SessionMgmt sessionMgmt = context != null ? new SessionMgmt(context) : null;
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    if (sessionMgmt != null) {
                        // header replaces any value of the same name already on the request.
                        request.header("OAUTH-TOKEN", sessionMgmt.getKeyAuthToken());
                        request.header("USER-ID", sessionMgmt.getUserId());
                    }
                    return chain.proceed(request.build());
                })
                .build();
    }
}
