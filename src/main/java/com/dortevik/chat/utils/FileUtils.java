/*
 * Static helpers for chat media, with no shared state between calls. The blurred preview reuses
 * the plain Base64 decode, and the image and video checks share one extension-to-MIME lookup.
 * getPath tries the Uri's own path first, then the media store's file column, and then streams the
 * content into the app cache. Every method returns null, false or "0 B" for input it cannot use
 * instead of throwing.
 */
package com.dortevik.chat.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files of the chat: local copies of media, Base64 thumbnails, sizes and types.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** True when the path (with or without "file://") names an existing file. */
    public static boolean isFileExistInLocalStorage(String path) {
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        String plain = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return new File(plain).exists();
    }

    /** Decodes a Base64 image (e.g. a video thumbnail); null when it isn't one. */
    public static Bitmap convertBase64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // Bad Base64 padding or characters throw IllegalArgumentException, caught below; bytes
            // that are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Decodes a Base64 image and blurs it (shrunk and scaled back up), for not yet downloaded media. */
    public static Bitmap convertBase64ToBitmapBlur(String base64) {
        Bitmap bitmap = convertBase64ToBitmap(base64);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each side is divided by 16, e.g. 320x240 becomes 20x15, and the next line scales it back
        // to 320x240 with filtering, which smears the detail. Math.max keeps a side under 16
        // pixels from becoming 0, which createScaledBitmap rejects.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 16), Math.max(1, height / 16), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /** Size of a file as text, e.g. "850 KB", "1.2 MB". */
    public static String getFileSize(long bytes) {
        // Zero and negative sizes both read "0 B".
        if (bytes <= 0) {
            return "0 B";
        }
        final String[] units = {"B", "KB", "MB", "GB"};
        // The unit index is floor(log base 1024 of bytes), capped at GB. For example, 1,258,291
        // bytes gives 2.03, so the unit is MB and the value is 1.2, giving "1.2 MB"; 870,400 bytes
        // gives "850 KB".
        int unit = (int) Math.min(units.length - 1, Math.floor(Math.log10(bytes) / Math.log10(1024)));
        double value = bytes / Math.pow(1024, unit);
        // Values under 10 keep one decimal, larger ones none, and sizes under 1024 print whole
        // bytes. Locale.ENGLISH keeps the decimal point as a dot.
        return unit == 0 ? bytes + " B" : String.format(Locale.ENGLISH, value < 10 ? "%.1f %s" : "%.0f %s", value, units[unit]);
    }

    /**
     * An unknown or missing extension yields a null MIME type, so the answer is false.
     */
    public static boolean isImageFileUri(String url) {
        String mime = mimeType(url);
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isVideoFileUri(String url) {
        String mime = mimeType(url);
        return mime != null && mime.startsWith("video/");
    }

    /**
     * A file path for a picked Uri: the path of a file Uri, the media store's DATA column of a
     * content Uri, or else a copy of the content in the app's cache.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is taken as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        // A null projection returns every column. A RuntimeException from the query, such as a
        // refused permission, skips to the copy.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The DATA path is used only when a file really exists there; otherwise the
                // content is copied.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) {
                    // getName drops any directory parts of the display name, so the copy stays
                    // inside the cache directory.
                    name = new File(cursor.getString(display)).getName();
                }
            } 
        } catch (RuntimeException ignored) {
            // fall through to the copy
        }
        // A missing name, or "." or "..", which would name a directory, is replaced by a
        // timestamped one.
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "picked_" + System.currentTimeMillis();
        }
        // A copy with the same name replaces an earlier one in the cache.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static String mimeType(String url) {
        if (url == null) {
            return null;
        }
        // MimeTypeMap may return an empty extension for some names; the text after the last dot is
        // used then, e.g. "photo.JPG" gives "jpg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            int dot = url.lastIndexOf('.');
            extension = dot >= 0 ? url.substring(dot + 1) : "";
        }
        String lower = extension.toLowerCase(Locale.ENGLISH);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lower);
        // This table is used only when the platform map has no entry. It builds the type from the
        // extension itself, so "jpg" gives "image/jpg".
        if (mime == null) {
            switch (lower) {
                case "jpg": case "jpeg": case "png": case "gif": case "webp": case "bmp":
                    mime = "image/" + lower;
                    break;
                case "mp4": case "3gp": case "mkv": case "webm": case "mov":
                    mime = "video/" + lower;
                    break;
                default:
                    break;
            }
        }
        return mime;
    }
}
