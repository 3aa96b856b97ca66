/*
 * Uploads the images of feeds stored as pending in the local database, one at a time, to the feed
 * image upload endpoint. Each intent reads the pending feeds on the worker thread, then on the
 * main thread merges them into the shared list by id and starts the chain unless one is already
 * running. callUploadApi sends the head of the list; onVolleyMultipartResult either removes that
 * feed and its database row and sends the next one, or schedules a retry after RETRY_TIME. When
 * the list empties, the chain ends, the progress notification is cleared and a sticky MyNewFeed
 * event is posted.
 */
package com.dortevik.feeds.addFeeds

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.dortevik.R
import com.dortevik.dataBase.DatabaseHelper
import com.dortevik.feeds.FeedBean
import com.dortevik.network.NetworkStatus
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.SessionMgmt
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class UploadFeedImagesService : IntentService("UploadFeedImagesService"), VolleyCustomMultipartRquest.ServiceResultListener {

    private var dataBase: DatabaseHelper? = null
    private var mBuilder: NotificationCompat.Builder? = null
    private var networkStatus: NetworkStatus? = null
    private var notificationUtil: NotificationUtils? = null
    private var sessionMngmnt: SessionMgmt? = null
    /**
     * 30 * 1000 = 30000 ms wait before retrying, whether offline or after a failed response.
     */
    private val RETRY_TIME: Long = 30 * 1000
    /**
     * One notification id is reused for every feed, so each upload replaces the previous progress
     * notification.
     */
    private val NOTIFICATION_ID = 1212

    // Shared by all instances: IntentService stops after each intent, but the upload chain of an
    // earlier instance keeps running through its callbacks.
    companion object {
        private val list: ArrayList<FeedBean> = ArrayList()
        /**
         * Set when a chain starts and cleared only when callUploadApi finds the list empty or an
         * unexpected exception ends it; keeps a second intent from starting a parallel chain on
         * the same head feed.
         */
        private var chainRunning = false
    }

    override fun onHandleIntent(intent: Intent?) {
        // Helpers are rebuilt on each intent, but the running chain keeps using the fields of the
        // instance that started it, since callUploadApi and the callback read this instance's
        // fields.
        sessionMngmnt = SessionMgmt(this@UploadFeedImagesService)
        networkStatus = NetworkStatus()
        notificationUtil = NotificationUtils(this@UploadFeedImagesService)
        dataBase = DatabaseHelper(this@UploadFeedImagesService)
        // list is shared with the running upload chain, so each intent adds only the stored
        // pending feeds that are not already queued, on the main thread.
        val feeds = dataBase?.getAllRemainingFeeds()
        mBuilder = NotificationCompat.Builder(this@UploadFeedImagesService)
        // The merge and the chainRunning check run on the main looper, where the offline retries
        // of callUploadApi also run.
        Handler(Looper.getMainLooper()).post {
            feeds?.forEach { feed -> if (list.none { it.id == feed.id }) list.add(feed) }
            if (!chainRunning) {
                chainRunning = true
                callUploadApi()
            }
        }
    }


    /**
     * call upload images api
     */
    private fun callUploadApi() {
        // The network check comes first, so with no connection the chain polls every 30000 ms
        // without touching the list or the notification.
        if (networkStatus?.isOnline(this@UploadFeedImagesService) != true) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    callUploadApi()
                }
            }, RETRY_TIME)
            return
        }
        if (list.size == 0) {
            chainRunning = false
            NotificationUtils.clearNotification(this, NOTIFICATION_ID)
            EventBus.getDefault().postSticky(MyNewFeed())
            return
        }
        notificationUtil?.showSmallOnGoingNotification(mBuilder, list[0].feedTitle, getString(R.string.uploading_feed_images), NOTIFICATION_ID, false)
        val mMultiPartRequest = VolleyCustomMultipartRquest(this)
        mMultiPartRequest.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.uploadFeedImages)
        mMultiPartRequest.setServiceResultListener(this@UploadFeedImagesService)
        val params = HashMap<String, String>()
        // A missing session user id is sent as an empty string rather than stopping the request.
        val userId = sessionMngmnt?.userId ?: ""
        params["user_id"] = userId
        params["feed_id"] = list[0].feedId.toString()
        mMultiPartRequest.setParams(params)
        // The file name comes from the current time, so each attempt gets a fresh name; the image
        // itself is read from the feed's stored URI.
        mMultiPartRequest.setFile("feed_gallery", "${System.currentTimeMillis()}.jpg", Uri.parse(list[0].imageUri))
        // The feed's database id becomes the request code, and a null id becomes 0; the callback
        // deletes the row by this code, so id "42" is sent as 42 and deleted as "42".
        mMultiPartRequest.executeRequest(list[0].id?.toInt() ?: 0)
    }


    override fun onVolleyMultipartResult(resultResponse: String?, errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        if (resultResponse != null) {
            try {
                val result = JSONObject(resultResponse)
                val status = result.optString("status")

                // Only status "1" counts as success; any other value keeps the feed at the head
                // and retries it after RETRY_TIME.
                if (status == "1") {
                    // removeAt(0) takes the reply to be for list[0], the only request in flight
                    // while the chain runs.
                    list.removeAt(0)
                    dataBase?.deleteFeed(requestCode.toString())
                    NotificationUtils.clearNotification(this, NOTIFICATION_ID)
                    callUploadApi()
                } else {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            callUploadApi()
                        }
                    }, RETRY_TIME)
                }
            } catch (e: JSONException) {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        callUploadApi()
                    }
                }, RETRY_TIME)
                e.printStackTrace()
            } catch (e: Exception) {
                // The feed stays queued but the chain stops, so nothing more is sent until a later
                // intent starts a new one.
                chainRunning = false
                e.printStackTrace()
            }

        } else {
            // A null response is retried after RETRY_TIME with the same head feed.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    callUploadApi()
                }
            }, RETRY_TIME)
        }
    }
}
