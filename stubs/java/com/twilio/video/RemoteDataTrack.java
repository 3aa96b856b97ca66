// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

/** A track another participant sends; the stand-in's rooms have no other participants. */
public class RemoteDataTrack {
    RemoteDataTrack() {
    }
}
