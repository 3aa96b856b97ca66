// Stand-in for ExoPlayerFactory, which ExoPlayer 2.14 (the served version) no longer has: hands on
// to SimpleExoPlayer.Builder, which builds the same player.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
