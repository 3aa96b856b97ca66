// Stand-in for GiraffeCompressor (no served version). Re-encoding video needs the device's
// codecs, which nothing served here can drive, so this stand-in writes the input to the output
// unchanged (bit rate and resize factor are kept but not applied), on a background thread.
package com.github.tcking.giraffecompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.schedulers.Schedulers;

public class GiraffeCompressor {
    private File input;
    private File output;
    private int bitRate;
    private float resizeFactor = 1f;

    private GiraffeCompressor() {
    }

    public static GiraffeCompressor create() {
        return new GiraffeCompressor();
    }

    public GiraffeCompressor input(File file) {
        input = file;
        return this;
    }

    public GiraffeCompressor output(File file) {
        output = file;
        return this;
    }

    public GiraffeCompressor bitRate(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public GiraffeCompressor resizeFactor(float factor) {
        resizeFactor = factor;
        return this;
    }

    public Observable<Result> ready() {
        return Observable.fromCallable(() -> {
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            return new Result();
        }).subscribeOn(Schedulers.io());
    }

    /** The outcome handed to the subscriber once the output is written. */
    public static class Result {
        Result() {
        }
    }
}
