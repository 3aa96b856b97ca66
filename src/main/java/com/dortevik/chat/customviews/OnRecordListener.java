/*
 * Recording callbacks: start, cancel, finish with a time, or a recording under one second.
 */
package com.dortevik.chat.customviews;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long time);

    void onLessThanSecond();
}
