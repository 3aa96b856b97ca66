package com.dortevik.vip_image_editor.crop.utils;

/**
 * Receives the result of a background task on the main thread.
 */
public interface TaskCallback<T> {
    void onTaskDone(T result);
}
