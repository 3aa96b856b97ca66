// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

public interface VideoTrack {
    boolean isEnabled();

    String getName();
}
