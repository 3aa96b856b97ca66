package com.dortevik.chat.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import static com.dortevik.chat.socket.NetworkSocketConstant.*;

/**
 * The one socket connection of the app. Every event of NetworkSocketConstant is handed to the
 * registered interface, on the main thread, with its request code; the latest registration wins,
 * until its screen is destroyed.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";
    private static NetworkManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NetworkInterface networkInterface;
    private Socket socket;

    public interface NetworkInterface {
        void networkCallReceive(int requestcode, Object... result);
    }

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Called by each socket screen as it opens or comes to the front (socketInit); it connects again
     * a socket that an earlier screen dropped (end of a call, screen off, app hidden).
     */
    public synchronized void registerInterface(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
        if (socket != null) {
            onlyConnect();
        }
    }

    /** Called as a socket screen is destroyed; a screen that registered since keeps its place. */
    public synchronized void unregisterInterface(NetworkInterface networkInterface) {
        if (this.networkInterface == networkInterface) {
            this.networkInterface = null;
        }
    }

    /** Builds the socket, listens for every event and connects. */
    public synchronized void connectToSocket() {
        if (socket == null) {
            try {
                IO.Options options = new IO.Options();
                options.forceNew = true;
                options.reconnection = true;
                socket = IO.socket(System.getProperty("dortevik.socketUrl", SOCKET_CONNECTION_URL), options);
            } catch (URISyntaxException e) {
                Log.e(TAG, "bad socket url", e);
                return;
            }
            listen(Socket.EVENT_CONNECT_ERROR, SERVER_CONNECTION_ERROR);
            listen(Socket.EVENT_CONNECT_TIMEOUT, SERVER_CONNECTION_TIMEOUT);
            listen(Socket.EVENT_DISCONNECT, SERVER_DISCONNECTED);
            listen(Socket.EVENT_CONNECT, SERVER_CONNECTED);
            listen(TEST_API, TEST_RESPONSE);
            listen(LOGIN_SOCKET, LOGIN_RESPONSE);
            listen(GET_MESSAGE_SOCKET, GET_MESSAGE_RESPONSE);
            listen(SEND_MESSAGE_SOCKET, SEND_MESSAGE_RESPONSE);
            listen(TYPING_INDICATOR, TYPING_INDICATOR_RESPONSE);
            listen(ONLINE_FRIENDS_SOCKET, ONLINE_FRIENDS_SOCKET_RESPONSE);
            listen(ONLINE_FRIEND_SOCKET, ONLINE_FRIEND_SOCKET_RESPONSE);
            listen(OFFLINE_FRIEND_SOCKET, OFFLINE_FRIEND_SOCKET_RESPONSE);
            listen(MESSAGE_ACKNOWLEDGE_SOCKET, MESSAGE_ACKNOWLEDGE_SOCKET_RESPONSE);
            listen(MESSAGE_READ_SOCKET, MESSAGE_READ_SOCKET_RESPONSE);
            listen(BLOCK_FRIEND_SOCKET, BLOCK_FRIEND_SOCKET_RESPONSE);
            listen(CALL_MULTIPURPOSE, CALL_MULTIPURPOSE_SOCKET_RESPONSE);
            listen(CALL_INCOMING, CALL_INCOMING_SOCKET_RESPONSE);
        }
        onlyConnect();
    }

    /** Reconnects the socket already built (builds it first if there is none). */
    public synchronized void onlyConnect() {
        if (socket == null) {
            connectToSocket();
        } else if (!socket.connected()) {
            socket.connect();
        }
    }

    public synchronized void disconnectFromSocket() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    public void sendDataToServer(String event, JSONObject payload) {
        if (socket == null) {
            connectToSocket();
        }
        if (socket != null) {
            socket.emit(event, payload);
        }
    }

    private void listen(String event, final int requestCode) {
        socket.on(event, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                final Object[] result = args == null || args.length == 0 ? new Object[]{""} : args;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetworkInterface receiver = networkInterface;
                        if (receiver != null) {
                            receiver.networkCallReceive(requestCode, result);
                        }
                    }
                });
            }
        });
    }
}
