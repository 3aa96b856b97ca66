/*
 * Prepares process-wide libraries once at application start: multidex, an emoji provider, and the
 * downloader with 30-second read and connect timeouts and its database enabled. It also holds the
 * static socket manager that every chat activity shares, plus a shared string set.
 */
package com.dortevik.chat.socket;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.util.HashSet;

public class BaseApplicationActivty extends MultiDexApplication {
    public static NetworkManager networkManager;
    public static HashSet<String> mMessageNotificationCount=new HashSet<>();


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        EmojiManager.install(new IosEmojiProvider());
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setDatabaseEnabled(true)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
    }
}
