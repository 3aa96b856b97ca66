// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

import java.util.Collections;
import java.util.List;

/** What Video.connect joins: the room name, the access token and the local tracks. */
public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<LocalAudioTrack> audioTracks;
    final List<AudioCodec> preferredAudioCodecs;
    final EncodingParameters encodingParameters;

    private ConnectOptions(Builder b) {
        accessToken = b.accessToken;
        roomName = b.roomName;
        audioTracks = b.audioTracks;
        preferredAudioCodecs = b.preferredAudioCodecs;
        encodingParameters = b.encodingParameters;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = Collections.emptyList();
        private List<AudioCodec> preferredAudioCodecs = Collections.emptyList();
        private EncodingParameters encodingParameters;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> tracks) {
            audioTracks = tracks;
            return this;
        }

        public Builder preferAudioCodecs(List<AudioCodec> codecs) {
            preferredAudioCodecs = codecs;
            return this;
        }

        public Builder encodingParameters(EncodingParameters parameters) {
            encodingParameters = parameters;
            return this;
        }

        /**
         * This stub builds with no checks, whereas Twilio's build throws on a null access token
         * and on audio tracks that have already been released.
         */
        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
