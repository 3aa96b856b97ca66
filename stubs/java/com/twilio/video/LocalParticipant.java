// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

import java.util.List;

/** This device in a room, with the audio tracks it publishes. */
public class LocalParticipant {
    private final List<LocalAudioTrack> audioTracks;

    LocalParticipant(List<LocalAudioTrack> audioTracks) {
        this.audioTracks = audioTracks;
    }

    public List<LocalAudioTrack> getLocalAudioTracks() {
        return audioTracks;
    }
}
