// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

/** Upper bounds, in kbps, for the audio and video a participant sends (0: no bound). */
public class EncodingParameters {
    public final int maxAudioBitrate;
    public final int maxVideoBitrate;

    public EncodingParameters(int maxAudioBitrate, int maxVideoBitrate) {
        this.maxAudioBitrate = maxAudioBitrate;
        this.maxVideoBitrate = maxVideoBitrate;
    }
}
