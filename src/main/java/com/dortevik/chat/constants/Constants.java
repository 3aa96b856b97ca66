/*
 * Shared integer codes for conversation actions and one user-agent string built from device
 * details. The codes run 100 to 117 in steps of one, with REFRESH_USER_MESSAGE apart at 211, so
 * every value is distinct and a new code should take an unused number.
 */
package com.dortevik.chat.constants;

import android.os.Build;

import java.util.Locale;

public class Constants {
    public static final int CONVERSATION_PREVIOUS_HISTORY = 100;
    public static final int CONVERSATION_INSERT = 101;
    public static final int CONVERSATION_RETRIEVE = 102;
    public static final int CONVERSATION_CANCEL_UPLOAD_REQUEST = 103;
    public static final int CONVERSATION_RETRY_UPLOAD_REQUEST = 104;
    public static final int CONVERSATION_MESSAGE_GET_SOCKET = 105;
    public static final int CONVERSATION_MESSAGE_REFRESH_OFFLINE = 106;
    public static final int CONVERSATION_CANCEL_DOWNLOAD_REQUEST = 107;
    public static final int CONVERSATION_DOWNLOAD_REQUEST = 108;
    public static final int CONVERSATION_DOWNLOAD_REQUEST_VIDEO = 109;
    public static final int CONVERSATION_CANCEL_DOWNLOAD_REQUEST_VIDEO = 110;
    public static final int CONVERSATION_CANCEL_UPLOAD_REQUEST_VIDEO = 111;
    public static final int CONVERSATION_RETRY_UPLOAD_REQUEST_VIDEO = 112;
    public static final int CONVERSATION_MESSAGE_STATUS_CHANGE = 113;
    public static final int CONVERSATION_TRANSLATE = 114;
    public static final int CONVERSATION_VIEW_GALLERY = 115;
    public static final int CONVERSATION_VIEW_SHARED_LOCATION = 116;
    public static final int CONVERSATION_VIEW_MISSED = 117;
    public static final int REFRESH_USER_MESSAGE = 211;

    /**
     * Built once when the class loads, so a later locale change is not picked up; with release 10
     * and locale en_US it reads "Mozilla/5.0 (Linux; U; Android 10;en_US; DEVICE/ID)".
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE
            + ";" + Locale.getDefault().toString() + "; " + Build.DEVICE + "/"
            + Build.ID + ")";
}
