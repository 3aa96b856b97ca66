// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

import android.content.Context;

/** The microphone track: it can be enabled, disabled and released. */
public class LocalAudioTrack {
    private final String name;
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public static LocalAudioTrack create(Context context, boolean enabled, String name) {
        return new LocalAudioTrack(enabled, name);
    }

    public String getName() {
        return name;
    }

    public synchronized boolean isEnabled() {
        return enabled && !released;
    }

    public synchronized void enable(boolean enabled) {
        if (!released) this.enabled = enabled;
    }

    public synchronized void release() {
        released = true;
    }
}
