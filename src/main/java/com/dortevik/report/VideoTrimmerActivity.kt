/*
 * Shows a trimmer for a video URI taken from the intent and returns the trimmed result to the
 * caller. onCreate reads the "Uri" and "type" extras. It then sets up the K4LVideoTrimmer view
 * with a maximum duration of 30 and registers this activity for its trim and video events.
 * getResult returns the trimmed URI with RESULT_OK, while cancel returns RESULT_CANCELED. The
 * session delete-media flag is set to true after a trim and to false on cancel or back press.
 */
package com.dortevik.report

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.Toast

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.ScreenNamesAndEvent

import life.knowledge4.videotrimmer.K4LVideoTrimmer
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener

class VideoTrimmerActivity : SocketBaseActivity(), OnTrimVideoListener, OnK4LVideoListener {
    private var mProgressDialog: CustomProgress? = null
    /**
     * Passed to the trimmer through setType; it stays "0" when no Uri extra is supplied.
     */
    private var type = "0"
    private var mVideoTrimmer: K4LVideoTrimmer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_trimmer)

        VipFirebaseAnalytics.getInstance().setScreenName(
            this,
            ScreenNamesAndEvent.get.CHAT_VIDEO_PREVIEW_SCREEN, ""
        )

        var videoPath: String = ""
        val intent = intent
        if (intent.getExtras() != null) {
            // type is read only when a Uri extra is present.
            if (intent.getExtras()!!.getString("Uri") != null) {
                videoPath = intent.getExtras()!!.getString("Uri")!!
                type = intent.getExtras()!!.getString("type")!!
            }
        }
        mProgressDialog = CustomProgress()
        mVideoTrimmer = findViewById<K4LVideoTrimmer>(R.id.timeLine)
        // Exceptions while setting up the trimmer are reported to the user and the activity
        // closes as cancelled.
        try {
            if (mVideoTrimmer != null) {
                mVideoTrimmer?.setType(type)
                findViewById<K4LVideoTrimmer>(R.id.timeLine).setMaxDuration(30)
                findViewById<K4LVideoTrimmer>(R.id.timeLine).setOnTrimVideoListener(this)
                mVideoTrimmer?.setOnK4LVideoListener(this)

                findViewById<K4LVideoTrimmer>(R.id.timeLine).setVideoURI(
                    Uri.parse(
                        videoPath
                    )
                )
                Log.d("videoPath", videoPath)
            }
        } catch (e: Exception) {
            Log.e("videoPath", "Trimmer setup failed", e)
            onError(e.message)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the shared CustomProgress instance when the screen is no longer visible.
        CustomProgress.get().disMissProgress()
    }

    override fun getResult(uri: Uri?) {
        mProgressDialog?.disMissProgress()
        val intent = Intent()
        // True marks a completed trim; cancel and back press set the flag to false.
        sessionMngmnt?.setIsDeleteMedia(true)
        // The cast selects the Parcelable putExtra overload; the caller reads the result under the
        // trimmedUri key.
        intent.putExtra("trimmedUri", uri as Parcelable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun cancelAction() {
        sessionMngmnt?.setIsDeleteMedia(false)
        mVideoTrimmer?.destroy()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onError(message: String?) {
        mProgressDialog?.disMissProgress()
        // runOnUiThread lets the toast show whichever thread reports the error.
        runOnUiThread { Toast.makeText(this@VideoTrimmerActivity, message, Toast.LENGTH_SHORT).show() }
    }

    override fun onTrimStarted() {
    }

    override fun onVideoPrepared() {
        // The progress dialog is dismissed once the video is ready to play.
        mProgressDialog?.disMissProgress()
    }

    /**
     * Socket results from the base activity are ignored on this screen.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // A back press leaves the flag false, the same as cancel.
        sessionMngmnt?.setIsDeleteMedia(false)
    }
}
