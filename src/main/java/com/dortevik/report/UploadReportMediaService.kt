/*
 * Runs the attachment upload loop inside an IntentService. onHandleIntent creates the helpers and
 * loads the remaining media rows into list once. callUploadApi uploads list[0], and the result
 * callback removes that row from list and from the database on success. Unlike the foreground
 * service, list is not reloaded between uploads, and failures retry the same head row after
 * retryTime milliseconds instead of at once. This class never sets or clears the session running
 * flag.
 */
package com.dortevik.report

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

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

/**
 * The string passed to IntentService only names its worker thread.
 */
class UploadReportMediaService : IntentService("UploadFeedImagesService"),
    VolleyCustomMultipartRquest.ServiceResultListener {
    private var sessionMngmnt: SessionMgmt? = null
    private var networkStatus: NetworkStatus? = null
    private var notificationUtil: NotificationUtils? = null
    private var dataBase: DatabaseHelper? = null
    private var mBuilder: NotificationCompat.Builder? = null
    private val list = ArrayList<ReportMediaBean>()
    private val retryTime = 30000
    private val notificationId = 1213

    /**
     * Runs on the IntentService worker thread; the helpers are created for each intent before the
     * one database read fills list.
     */
    override fun onHandleIntent(intent: Intent?) {
        sessionMngmnt = SessionMgmt(this);
        networkStatus = NetworkStatus()
        notificationUtil = NotificationUtils(this)
        dataBase = DatabaseHelper(this)
        dataBase?.getAllRemainingReportMedia()?.let {
            list.clear()
            list.addAll(it)
        }
        mBuilder = NotificationCompat.Builder(this)
        callUploadApi()
    }

    private fun callUploadApi() {
        if (networkStatus?.isOnline(this) == true) {
            // An empty queue only clears the notification; IntentService stops itself after
            // handling its start requests.
            if (list.size == 0) {
                NotificationUtils.clearNotification(this, notificationId)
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
            println("Attachments: " + list[0].reportId)
            val map = HashMap<String, String>()
            map.put("id", list[0].reportId.toString())
            rquest.setParams(map)
            try {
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
                // list is not reloaded here, so the next pass moves straight on to the following
                // row already in memory.
                callUploadApi()
                return
            }

            // The row id is the requestCode that the callback uses to delete the database row.
            list[0].id?.toInt()?.let { rquest.executeRequest(it) }
        } else {
            // While offline, list is kept as it is and the same head row is tried again after 30
            // seconds.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    callUploadApi()
                },
                retryTime.toLong()
            )
        }
    }

    /**
     * Only a JSON body whose status is "1" advances the queue. A null body, a different status or
     * an unparseable body keeps list[0] and schedules another try after retryTime.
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
                    // The head row is dropped from memory and from the database, and the next row
                    // is uploaded without delay.
                    list.removeAt(0);
                    dataBase?.deleteReport(requestCode.toString())
                    NotificationUtils.clearNotification(this, notificationId)
                    callUploadApi()
                } else {
                    Handler().postDelayed(
                        {
                            callUploadApi()
                        },
                        retryTime.toLong()
                    )
                }
            } catch (e: JSONException) {
                // Unlike the foreground service, a parse failure keeps the row and retries it
                // later instead of deleting it.
                Handler().postDelayed(
                    {
                        callUploadApi()
                    },
                    retryTime.toLong()
                )
                e.printStackTrace()
            } catch (e: Exception) {
                // Any other exception is only logged, and no retry is scheduled.
                e.printStackTrace()
            }
        } else {
            Handler().postDelayed(
                {
                    callUploadApi()
                },
                retryTime.toLong()
            )
        }
    }
}
