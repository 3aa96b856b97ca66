/*
 * Shared constants for the call feature: action strings for the cancel, incoming, outgoing,
 * ongoing and ringing call states; keys for a notification id and call details; a rejected status
 * value; a foreground notification id; and integer request codes.
 */
package com.calnelix.utils;

public class CallConstant {
    public static final String START_CANCEL_CALL_ACTION = "com.dortevik.foregroundservice.action.cancel.call";
    public static final String START_INCOMING_CALL_ACTION = "com.dortevik.foregroundservice.action.incoming.call";
    public static final String START_OUTGOING_CALL_ACTION = "com.dortevik.foregroundservice.action.outgoing.call";
    public static final String START_ONGOING_CALL_ACTION = "com.dortevik.foregroundservice.action.ongoing.call";
    public static final String START_RINGING_ACTION = "com.dortevik.foregroundservice.action.ringing.call";
    public static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";
    /**
     * Not final, so any code can reassign it and later readers see the new value. It starts at
     * 901.
     */
    public static int FOREGROUND_SERVICE = 901;
    public static final String CALL_DETAIL = "call_detail";
    public static final String CALL_REJECTED = "rejected";

    /**
     * The codes are all distinct. REQUEST_USER_BUSY is 123 and REQUEST_CALL_MISSED is 124, despite
     * the order of the lines.
     */
    public static final int REQUEST_CALL_START = 118;
    public static final int REQUEST_CALL_REJECT = 119;
    public static final int REQUEST_CALL_STATUS = 120;
    public static final int REQUEST_NAVIGATE_HOME = 121;
    public static final int REQUEST_CALL_RATE = 122;
    public static final int REQUEST_CALL_MISSED = 124;
    public static final int REQUEST_USER_BUSY = 123;
    public static final int REQUEST_CALL_DELETE_CHAT = 125;
    public static final int REQUEST_CALL_REDUCE_MINUTE = 101;

}
