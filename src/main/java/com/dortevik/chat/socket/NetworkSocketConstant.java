/*
 * Holds the shared constants for the chat socket layer. The int codes are the request codes that
 * SocketBaseActivity switches on in its NetworkManager callback. The strings are the event names
 * that SocketEmitter passes to sendDataToServer.
 */
package com.dortevik.chat.socket;

public class NetworkSocketConstant {
    /**
     * Codes 1 to 4 report connection state, and their handler cases never read the result array.
     * Codes 5 to 17 are event responses: the cases that handle them read the payload from
     * result[0], except TEST_RESPONSE, which passes the whole array on.
     */
    public final static int SERVER_CONNECTION_ERROR = 1;
    public final static int SERVER_CONNECTION_TIMEOUT = 2;
    public final static int SERVER_DISCONNECTED = 3;
    public final static int SERVER_CONNECTED = 4;
    public final static int TEST_RESPONSE = 5;
    public final static int LOGIN_RESPONSE = 6;
    public final static int GET_MESSAGE_RESPONSE = 7;
    public final static int SEND_MESSAGE_RESPONSE = 8;
    public final static int TYPING_INDICATOR_RESPONSE = 9;
    public final static int ONLINE_FRIENDS_SOCKET_RESPONSE = 10;
    public final static int ONLINE_FRIEND_SOCKET_RESPONSE = 11;
    public final static int OFFLINE_FRIEND_SOCKET_RESPONSE = 12;
    public final static int MESSAGE_ACKNOWLEDGE_SOCKET_RESPONSE = 13;
    public final static int MESSAGE_READ_SOCKET_RESPONSE = 14;
    public final static int BLOCK_FRIEND_SOCKET_RESPONSE = 15;
    public final static int CALL_MULTIPURPOSE_SOCKET_RESPONSE = 16;
    public final static int CALL_INCOMING_SOCKET_RESPONSE = 17;


    /**
     * These two URLs are not final, so they can be reassigned at run time, unlike every other
     * constant here.
     */
    public static String SOCKET_MAIN_URL = "https://chat.example:8022/";
    public static String SOCKET_CONNECTION_URL = "https://chat.example:8018/";



    //socket methods
    public final static String TEST_API = "create.chat.room";
    /**
     * Each value is sent unchanged as the event name, so editing one changes what is emitted to
     * the server.
     */
    public final static String LOGIN_SOCKET = "login";
    public final static String LOGOUT = "logout";
    public final static String GET_MESSAGE_SOCKET = "message.get";
    public final static String EDIT_MESSAGE_SOCKET = "";
    public final static String DELETE_MESSAGE_SOCKET = "message.delete";
    public final static String SEND_MESSAGE_SOCKET = "message.send";
    public final static String TYPING_INDICATOR = "typing.listener";
    public final static String ONLINE_FRIENDS_SOCKET = "get.online.friends";
    public final static String ONLINE_FRIEND_SOCKET = "friend.online";
    public final static String OFFLINE_FRIEND_SOCKET = "friend.offline";
    public final static String MESSAGE_ACKNOWLEDGE_SOCKET = "message.acknowledge";
    public final static String MESSAGE_READ_SOCKET = "message.read";
    public final static String FRIEND_REFRESH = "friend.refresh";
    public final static String BLOCK_FRIEND_SOCKET = "friend.block";
    public final static String CALL_MULTIPURPOSE = "multipurpose";
    public final static String CALL_INCOMING = "calldata.send";

}
