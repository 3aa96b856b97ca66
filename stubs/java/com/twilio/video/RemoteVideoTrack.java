// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

/** A video track another participant sends; the stand-in's rooms have no other participants. */
public class RemoteVideoTrack implements VideoTrack {
    private final String name;
    private final boolean enabled;

    RemoteVideoTrack(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return name;
    }
}
