// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

public abstract class AudioCodec {
    private final String name;

    protected AudioCodec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
