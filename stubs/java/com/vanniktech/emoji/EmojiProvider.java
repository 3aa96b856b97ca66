// Stand-in for vanniktech emoji (built on the old support library, not in the build): the emoji
// set; the stand-in draws emoji with the system's emoji font.
package com.vanniktech.emoji;

public interface EmojiProvider {
}
