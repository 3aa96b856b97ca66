// Stand-in for vanniktech emoji-ios (built on the old support library, not in the build): the
// iOS-style emoji images are not to be had, so the system's emoji font stands in for them.
package com.vanniktech.emoji.ios;

import com.vanniktech.emoji.EmojiProvider;

public final class IosEmojiProvider implements EmojiProvider {
}
