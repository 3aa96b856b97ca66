// Stand-in for vanniktech emoji (built on the old support library, not in the build).
package com.vanniktech.emoji;

public final class EmojiManager {
    private static EmojiProvider provider;

    private EmojiManager() {
    }

    public static synchronized void install(EmojiProvider emojiProvider) {
        provider = emojiProvider;
    }

    static synchronized boolean isInstalled() {
        return provider != null;
    }
}
