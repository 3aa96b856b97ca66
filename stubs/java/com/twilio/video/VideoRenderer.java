// Stand-in for Twilio Video (not in the build: its media engine is native code that does not run
// here).
package com.twilio.video;

/** Something video frames are drawn on; nothing is drawn by the stand-in. */
public interface VideoRenderer {
}
