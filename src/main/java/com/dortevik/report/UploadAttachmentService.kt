/*
 * Uploads queued report attachments one at a time from a foreground service. Each pass reloads the
 * remaining media rows from the database into list and posts the first one as a multipart request.
 * The result callback deletes that row on success and starts the next pass. The session flag
 * marking attachment upload as running is set when a start command arrives, and it is cleared only
 * when a pass finds nothing left while online. Passes that find the device offline are retried
 * after retryTime milliseconds.
 */
package com.dortevik.report

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.dortevik.R
import com.dortevik.dataBase.DatabaseHelper
import com.dortevik.network.NetworkStatus
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.SessionMgmt

import org.json.JSONException
import org.json.JSONObject

class UploadAttachmentService : Service(), VolleyCustomMultipartRquest.ServiceResultListener {

    private var sessionMngmnt: SessionMgmt? = null
    private var networkStatus: NetworkStatus? = null
    private var notificationUtil: NotificationUtils? = null
    private var dataBase: DatabaseHelper? = null
    private var mBuilder: NotificationCompat.Builder? = null
    /**
     * Working copy of pending rows, of which only index 0 is uploaded; the callback and the
     * offline path clear it before the next callUploadApi, which appends a fresh database read.
     */
    private val list = ArrayList<ReportMediaBean>()
    /**
     * Delay before a retry, in milliseconds (30 seconds).
     */
    private val retryTime = 30000
    /**
     * One ID for the progress notification, so every pass updates the same entry and
     * clearNotification can remove it.
     */
    private val notificationId = 1213

    override fun onCreate() {
        super.onCreate()
        sessionMngmnt = SessionMgmt(this);
        networkStatus = NetworkStatus()
        notificationUtil = NotificationUtils(this)
        dataBase = DatabaseHelper(this)
        // Reused by showSmallOnGoingNotification on every pass, so the progress notification is
        // rebuilt from the same builder.
        mBuilder = NotificationCompat.Builder(this)

        // putting this service into foreground.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel; the service is put into the
            // foreground with notification ID 1, which is separate from notificationId used for
            // upload progress.
            val channelId = "com.dortevik"
            val channel = NotificationChannel(
                channelId,
                "Attachments Uploading...",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            val notification = notificationBuilder.setOngoing(true)
                .setContentInfo("")
                .build()
            startForeground(1, notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The flag stays true until a pass finds the queue empty while online.
        sessionMngmnt?.setAttachmentApiRunning(true)
        callUploadApi("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * str only labels the caller in the log output. Each pass reads the remaining media and then
     * either stops the service on an empty queue or uploads list[0]. The row id is used as the
     * request code, so the callback knows which row to delete.
     */
    private fun callUploadApi(str: String) {

        dataBase?.getAllRemainingReportMedia()?.let {
            list.addAll(it)
        }

        // A null networkStatus counts as offline because of the == true comparison.
        if (networkStatus?.isOnline(this) == true) {
            if (list.size == 0) {

                // An empty queue while online ends the run: the flag is cleared, the progress
                // notification is removed, the foreground state is dropped and the service is
                // stopped.
                sessionMngmnt?.setAttachmentApiRunning(false)
                NotificationUtils.clearNotification(this, notificationId)
                stopForeground(true)
                stopService(Intent(this, UploadAttachmentService::class.java))
                println("Service Stoped... ")

                return;
            }

            notificationUtil?.showSmallOnGoingNotification(
                mBuilder,
                getString(R.string.app_name),
                getString(R.string.uploading_report_files),
                notificationId,
                false
            )


            val rquest = VolleyCustomMultipartRquest(this)
            rquest.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.reportMediaApi)
            rquest.setServiceResultListener(this)
            println("Attachments: " + list[0].reportId + " , " + str)
            val map = HashMap<String, String>()
            // reportId is sent as the id parameter; a null reportId becomes the string "null"
            // through toString().
            map.put("id", list[0].reportId.toString())
            rquest.setParams(map)
            try {
                // mediaType chooses how the file is attached, and images get a timestamped .jpg
                // name. A null or unrecognised type attaches no file, but the request is still
                // sent.
                if (list[0].mediaType.equals("video")) {
                    rquest.setVideoFileGallery("report_file", Uri.parse(list[0].mediaUri))
                } else if (list[0].mediaType.equals("image")) {
                    rquest.setFile(
                        "report_file",
                        System.currentTimeMillis().toString() + ".jpg",
                        Uri.parse(list[0].mediaUri)
                    )
                } else if (list[0].mediaType.equals("voice")) {
                    rquest.setAudioFile("report_file", Uri.parse(list[0].mediaUri))
                }
            } catch (e: Exception) {
                dataBase?.deleteReport(list[0].id?.toInt().toString())
                // in case exception occur then we have to delete save media record from database else it will continuously give exception and app will crash.
                // reason behind method callUploadApi is to fetch more records. i.e after deleting single record.
                list.removeAt(0);
                list.clear()
                callUploadApi("list Exception")
                return
            }
            // The row id becomes the requestCode passed back to onVolleyMultipartResult. A null id
            // sends no request, so no callback follows for that pass.
            list[0].id?.toInt()?.let { rquest.executeRequest(it) }
        } else {
            // Cleared before the delayed retry so the next database read does not append
            // duplicates.
            list.clear()
            // retry later instead of recursing while offline
            Handler().postDelayed(
                {
                    callUploadApi("isOnline")
                },
                retryTime.toLong()
            )
        }
    }

    /**
     * Success means a JSON body whose status is "1": the row named by requestCode is deleted and
     * the next pass starts. Any other status, or a null body, retries after retryTime, and the same rows
     * are reloaded because they are still in the database.
     */
    override fun onVolleyMultipartResult(
        resultResponse: String?,
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        if (resultResponse != null) {
            try {
                val jsonObject = JSONObject(resultResponse)
                if (jsonObject.optString("status").equals("1")) {
                    list.removeAt(0);
                    list.clear()
                    dataBase?.deleteReport(requestCode.toString())
                    println("Deleted: " + requestCode.toString())
                    NotificationUtils.clearNotification(this, notificationId)
                    callUploadApi("status = 1")
                } else {
                    list.clear()
                    Handler().postDelayed(
                        {
                            callUploadApi("status = 0")
                        },
                        retryTime.toLong()
                    )
                }
            } catch (e: JSONException) {
                // A body that cannot be parsed ends that row: it is deleted, so the same upload is
                // not sent again.
                list.removeAt(0);
                dataBase?.deleteReport(requestCode.toString())
                list.clear()
                callUploadApi("JSONException")
                return
            } catch (e: Exception) {
                // Other exceptions are only logged, and no further pass is started.
                e.printStackTrace()
            }
        } else {
            list.clear()
            Handler().postDelayed(
                {
                    callUploadApi("respone null")
                },
                retryTime.toLong()
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the foreground notification when the service is destroyed.
        stopForeground(true)
    }
}
