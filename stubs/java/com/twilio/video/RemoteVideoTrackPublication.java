// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

/** A video track another participant publishes; the stand-in's rooms have no other participants. */
public class RemoteVideoTrackPublication {
    private final String trackSid;
    private final String trackName;

    RemoteVideoTrackPublication(String trackSid, String trackName) {
        this.trackSid = trackSid;
        this.trackName = trackName;
    }

    public String getTrackSid() {
        return trackSid;
    }

    public String getTrackName() {
        return trackName;
    }
}
