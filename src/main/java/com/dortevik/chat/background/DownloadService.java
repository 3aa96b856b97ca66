package com.dortevik.chat.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.dortevik.chat.bean.DownloadBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.utils.FileUtils;
import com.dortevik.chat.utils.StorageUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * class used to define the  download service to download the media file attachments.
 */
public class DownloadService extends Service{
     private Looper mServiceLooper;
     private ServiceHandler mServiceHandler;
     private Context mContext;
     public DownloadService() {
    }

    /**
     * Runs on the HandlerThread looper, so downloads are handled one at a time, in the order they
     * were started.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
              Bundle bundle = msg.getData();
              // Expects a "bean" extra holding a ConversationDetailBean; a missing extra fails
              // here, before the try block.
              ConversationDetailBean detailBean = (ConversationDetailBean) bundle.getSerializable("bean");
              String messageId = detailBean.getMessageId();
                   String urlToDownload = detailBean.getSecureUrl();
                   String localFilePath = "";
                   HttpURLConnection c = null;
                   FileOutputStream fos = null;
                   InputStream is = null;
                   try {
                       // Keeps the leading "/" with the name, e.g. ".../a/b.jpg" gives "/b.jpg",
                       // which File(dir, name) treats as a child of the cache directory.
                       int startIndex = urlToDownload.lastIndexOf("/");
                       String fileName=urlToDownload;
                       if (startIndex != -1) {
                           fileName = fileName.substring((startIndex), fileName.length());
                       }
                       // 1 = image, 2 = video, 0 = any other media
                       int type;
                       // The type picks the cache subdirectory the file is written to.
                       if(FileUtils.isImageFileUri(urlToDownload)){
                           type=1;
                       }else if(FileUtils.isVideoFileUri(urlToDownload)){
                           type=2;
                       }else{
                           type=0;
                       }
                       URL url = new URL(urlToDownload);
                       c = (HttpURLConnection) url.openConnection();
                       c.setRequestMethod("GET");
                       c.connect();

                       File outputDir = StorageUtils.getCacheDirectory(mContext, true,type);
                       File outputFile = new File(outputDir, fileName);
                       if (outputFile.createNewFile()) {
                           outputFile.createNewFile();
                       }
                       Log.i("Local filename:", "" + outputFile.getAbsolutePath());
                       fos = new FileOutputStream(outputFile);
                       is = c.getInputStream();
                       // Content length is -1 when the server sends none; it is only logged.
                       int totalSize = c.getContentLength();
                       byte[] buffer = new byte[4096];
                       int len1 = 0;
                       int downloadedSize = 0;
                       while ((len1 = is.read(buffer)) > 0) {
                           fos.write(buffer, 0, len1);
                           downloadedSize += len1;
                           Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
                       }
                       fos.close();
                       fos.close();
                       is.close();

                       localFilePath=outputFile.getAbsolutePath();
                   } catch (Exception e) {
                       e.printStackTrace();
                       // Sets the interrupt flag on the looper thread; the finally block still
                       // runs and reports the failure.
                       Thread.currentThread().interrupt();
                   } finally {
                       closeQuietly(fos);
                       closeQuietly(is);
                       if (c != null) {
                           c.disconnect();
                       }
                       // Runs on success and failure, so listeners always receive an event; an
                       // empty path means the download failed.
                       detailBean.setLocalFilePath(localFilePath);
                       DownloadBean downloadBean=new DownloadBean();
                       downloadBean.setmConversationDetail(detailBean);
                       EventBus.getDefault().post(downloadBean);

                       DatabaseHelper databaseHelper=DatabaseHelper.getInstance(mContext);
                       // Status 1 stores the file path, and status 3 marks the download as failed.
                       if(localFilePath!=null && localFilePath.length()>0){
                           detailBean.setIsFileDownloaded(1);
                           databaseHelper.updateUploadFileStatus1(1,messageId,localFilePath);
                       }else{
                           detailBean.setIsFileDownloaded(3);
                           databaseHelper.updateUploadFileStatus1(3,messageId);
                       }
                   }

                   // Stop the service using the startId, so that we don't stop
                   // the service in the middle of handling another job
                   stopSelf(msg.arg1);

        }
    }

    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        // mContext is set after the handler exists, but no message can arrive before onCreate
        // returns.
        mServiceHandler = new ServiceHandler(mServiceLooper);
          mContext=this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job
        if (intent == null) {
            stopSelf(startId);
            return START_STICKY;
        }
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        // Extras become the message data; the handler reads the "bean" key from them.
        msg.setData(intent.getExtras());
        mServiceHandler.sendMessage(msg);


        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




}
