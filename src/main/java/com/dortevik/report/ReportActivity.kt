/*
 * Builds and sends a report about a user or a feed item. The user ticks reasons, writes a
 * description, optionally attaches images, trimmed videos and voice recordings, and chooses
 * whether to block. Picker, trimmer and permission results return through onActivityResult and
 * onRequestPermissionsResult, which fill imageList, videoList and voiceList. The adapters that
 * show those lists call back here to play, open or remove items. Submitting posts the reasons and
 * text; on status 1 the attachments are stored in the local database for UploadAttachmentService,
 * sticky EventBus events announce the report or block, and the screen closes 200 ms later.
 * clearTasks must run before leaving so that a running recording, its timer loop and the shared
 * MediaPlayer are all stopped.
 */
package com.dortevik.report

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.audio.AudioRecorderUtils
import com.dortevik.chat.matisse.Glide4Engine
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.chat.utils.ManagePermission
import com.dortevik.croperino.CroperinoFileUtil
import com.dortevik.dataBase.DatabaseHelper
import com.dortevik.feeds.publicFeeds.RemovePublicFeedRepotedEvent
import com.dortevik.home.VipReportEvent
import com.dortevik.home.myMatches.MyMatchesReportEvent
import com.dortevik.home.nearBy.NearByReportEvent
import com.dortevik.home.newbie.NewbieReportEvent
import com.dortevik.home.onlineUsers.OnlineReportEvent
import com.dortevik.home.searchUsers.SearchUsersReportEvent
import com.dortevik.home.userDetails.UserProfileDetailActivityReportEvent
import com.dortevik.home.userDetails.UserProfileDetailActivityReportEvent2
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.ScreenNamesAndEvent
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_report.*

import life.knowledge4.videotrimmer.utils.FileUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the multipart result listener and as the click/remove callback for all three attachment
 * adapters, so every adapter event and the server reply land in this activity's lists and views.
 */
class ReportActivity : SocketBaseActivity(), VolleyCustomMultipartRquest.ServiceResultListener, ReportsImagesAdapter.OnImageRemove, ReportsVideoAdapter.OnVideoRemove, ReportsVoiceAdapter.OnVoiceRemove {

    /**
     * Request code handed to executeRequest for the report post; the result handler does not
     * branch on it.
     */
    private val codeReport: Int = 1
    private val PERMISSION_REQUEST = 101
    /**
     * Extra "type" from the launching intent. "2" hides every attachment and block control, "1"
     * selects the media-and-block branch after a successful post, and the value is also sent as
     * the "type" parameter.
     */
    private var type: String = ""
    /**
     * Target id from extra "id". It is sent as report_id, carried in the block events, and parsed
     * as an integer feed id when type is not "1".
     */
    private var id_2: String = ""
    /**
     * The three lists are passed by reference to their adapters, so changes made here show after
     * notifyDataSetChanged.
     */
    private val imageList = ArrayList<Uri>()
    private val videoList = ArrayList<Uri>()
    private val voiceList = ArrayList<VoiceBean>()
    /**
     * The limits are compared with ">", so with a limit of 5 an add button is hidden once its list
     * holds 6 entries.
     */
    private val photoLimit = 5
    private val videoLimit = 5
    private val voiceLimit = 5
    /**
     * 30 * 1048576 = 31,457,280 bytes; larger picked videos are rejected before trimming.
     */
    private var MaxSizeMB: Long = 30 * 1048576
    /**
     * Request codes used to route permission results and activity results back to the action that
     * started them.
     */
    private val PERMISSION_REQUEST_GALLERY = 1352
    private val PERMISSION_REQUEST_RECORDING = 1353
    private var SELECT_VIDEO_REQUEST = 100
    private var Trimmed_Video = 1024
    private var REQUEST_IMAGE_CODE = 1034
    private val mResults = ArrayList<String>()

    /**
     * Main-thread handler that runs the recording timer loop; clearTasks removes everything posted
     * on it.
     */
    private val customHandler = Handler()
    /**
     * Timer state: startTime is the uptime when recording began, timeInMilliseconds the elapsed
     * time, and updatedTime adds timeSwapBuff to it. stopTimer resets all of them so the next
     * recording starts at 00:00:00.
     */
    private var updatedTime: Long = 0
    private var timeInMilliseconds: Long = 0
    private var timeSwapBuff: Long = 0
    private var startTime: Long = 0
    private var secs = 0
    private var mins = 0
    private var hours = 0

    private var imageUri: Uri? = null
    private var reportsImagesAdapter: ReportsImagesAdapter? = null
    private var reportsVideoAdapter: ReportsVideoAdapter? = null
    private var reportsVoiceAdapter: ReportsVoiceAdapter? = null
    /**
     * Timer label captured when a recording stops; it is stored with each VoiceBean as that clip's
     * duration text.
     */
    private var timerValue = "";


    /**
     * initUI must run after setContentView, because the synthetic view references resolve against
     * the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        initUI()

        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.BLOCK_AND_REPORT_USER_SCREEN, "")
    }

    /**
     * Reads the extras, builds the reason list, binds the three horizontal attachment lists and
     * wires every button.
     */
    private fun initUI() {
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getString("type")
            id_2 = bundle.getString("id")

            // Type "2" gets a text-only report. Unchecking the hidden block box makes the request
            // send should_block "0".
            if (type == "2") {
                addImageText.visibility = View.GONE
                addImageLayout.visibility = View.GONE
                addVideoTxt.visibility = View.GONE
                addVideoLayout.visibility = View.GONE
                addVoiceTxt.visibility = View.GONE
                addVoiceLayout.visibility = View.GONE
                block.isChecked = false
                block.visibility = View.GONE
            }
            // The mere presence of a "feed" key switches the title text; its value is not read.
            if (bundle.containsKey("feed")) {
                titleReport.text = getString(R.string.report1)
            }
        }
        // Stops any recording and playback before the activity finishes.
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearTasks()
                finish()
            }
        })

        // Ids "1" to "5" are the values sent in "reasons". Checked state lives in each bean, not
        // in the ListView.
        val reportList = ArrayList<ReportBean>()
        reportList.add(ReportBean("1", getString(R.string.porn), false))
        reportList.add(ReportBean("2", getString(R.string.scam), false))
        reportList.add(ReportBean("3", getString(R.string.harassment), false))
        reportList.add(ReportBean("4", getString(R.string.violence), false))
        reportList.add(ReportBean("5", getString(R.string.other), false))

        // ArrayAdapter renders each ReportBean through its toString.
        val adapter = ArrayAdapter(this@ReportActivity, android.R.layout.simple_list_item_multiple_choice, reportList)
        reportTypeList.adapter = adapter
        // Each tap flips the bean's flag, mirroring the row's multiple-choice check, so tapping a
        // row twice leaves it unselected.
        reportTypeList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                reportList[position].isChecked = !reportList[position].isChecked
            }
        }

        // Each recycler gets its own horizontal layout manager and an adapter bound to the shared
        // list, with this activity as the callback.
        val imageLm = LinearLayoutManager(this@ReportActivity, LinearLayoutManager.HORIZONTAL, false)
        addImageRecycler?.layoutManager = imageLm
        reportsImagesAdapter = ReportsImagesAdapter(this@ReportActivity, imageList, this@ReportActivity)
        addImageRecycler?.adapter = reportsImagesAdapter

        val videoLm = LinearLayoutManager(this@ReportActivity, LinearLayoutManager.HORIZONTAL, false)
        addVideoRecycler?.layoutManager = videoLm
        reportsVideoAdapter = ReportsVideoAdapter(this@ReportActivity, videoList, this@ReportActivity)
        addVideoRecycler?.adapter = reportsVideoAdapter

        val voiceLm = LinearLayoutManager(this@ReportActivity, LinearLayoutManager.HORIZONTAL, false)
        addVoiceRecycler?.layoutManager = voiceLm
        reportsVoiceAdapter = ReportsVoiceAdapter(this@ReportActivity, voiceList, this@ReportActivity)
        addVoiceRecycler?.adapter = reportsVoiceAdapter

        // Before opening a picker, playback stops. If the label is not "record", a recording is in
        // progress, and recordVoice ends it so the clip is saved to voiceList first.
        addImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopPlayer()
                if (addVoiceText.text != getString(R.string.record))
                    recordVoice()

                // On API 23 and above a missing permission is requested, and a grant re-enters
                // through onRequestPermissionsResult with PERMISSION_REQUEST. Below 23 the
                // permission is granted at install, so the picker opens directly.
                if (EasyPermission.getInstance().checkPermission(this@ReportActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickImageFromGallery()
                } else if (Build.VERSION.SDK_INT >= 23) {
                    this@ReportActivity.requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST)
                } else {
                    pickImageFromGallery()
                }
            }
        })

        addVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopPlayer()
                if (addVoiceText.text != getString(R.string.record))
                    recordVoice()


                // The same gate as for images, but with PERMISSION_REQUEST_GALLERY, so a grant
                // reopens the video picker instead.
                if (EasyPermission.getInstance().checkPermission(this@ReportActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickFromGallery()
                } else if (Build.VERSION.SDK_INT >= 23) {
                    this@ReportActivity.requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_GALLERY)
                } else {
                    pickFromGallery()
                }
            }
        })

        // Recording needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. recordVoice toggles, so
        // tapping this while recording stops the recording and saves it.
        addVoice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopPlayer()
                val hasAudioPermission = EasyPermission.getInstance().checkPermission(this@ReportActivity, Manifest.permission.RECORD_AUDIO)
                val hasStoragePermission = EasyPermission.getInstance().checkPermission(this@ReportActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (hasAudioPermission && hasStoragePermission) {
                    recordVoice()
                } else if (Build.VERSION.SDK_INT >= 23) {
                    this@ReportActivity.requestPermissions(arrayOf<String>(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_RECORDING)
                } else {
                    recordVoice()
                }
            }
        })

        // Any running recording is ended first so the clip is already in voiceList when the server
        // reply triggers media storage.
        submitReport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                stopPlayer()
                if (addVoiceText.text != getString(R.string.record))
                    recordVoice()


                // Collects the checked ids in list order; ticking Scam and Other gives ["2", "5"].
                val reportIds = ArrayList<String>()
                for (i in 0..reportList.size - 1) {
                    if (reportList[i].isChecked) {
                        reportIds.add(reportList[i].id)
                    }
                }

                validateAndSubmit(reportIds)
            }
        })
    }

    /**
     * Order matters: recordVoice saves the clip and stops the timer, then the player is released,
     * and finally every pending handler callback is dropped.
     */
    private fun clearTasks() {
        if (addVoiceText.text != getString(R.string.record)) {
            recordVoice()
        }

        mediaPlayerRelease()
        stopTimer()

        // A null token removes every pending runnable on customHandler, including the
        // self-reposting timer.
        customHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The label text is the only record of recording state, which is why every caller compares
     * addVoiceText with R.string.record before toggling.
     */
    private fun recordVoice() {
        if (addVoiceText.text == getString(R.string.record)) {
            addVoiceText.text = getString(R.string.stop_recording)
            AudioRecorderUtils.getInstance(this@ReportActivity).startRecording()
            startTimer()
        } else {
            addVoiceText.text = getString(R.string.record)
            AudioRecorderUtils.getInstance(this@ReportActivity).stopRecording()
            // The file path is read after stopRecording, and addVoiceToRecycler runs before
            // stopTimer, so voiceTimer still holds the final elapsed time.
            addVoiceToRecycler(AudioRecorderUtils.getInstance(this@ReportActivity).recordedFilePath)
            stopTimer()
        }
    }

    /**
     * Hides the timer, cancels the loop and zeroes all counters. videoCallingTime is set and then
     * cleared within the same call.
     */
    private fun stopTimer() {
        voiceTimer.visibility = View.GONE

        timeSwapBuff += timeInMilliseconds
        val timerValue = timeInMilliseconds
        videoCallingTime = timerValue
        // Without this removal the runnable would keep reposting itself indefinitely.
        customHandler.removeCallbacks(updateTimerThread)
        startTime = 0L
        timeInMilliseconds = 0L
        updatedTime = 0L
        secs = 0
        hours = 0
        mins = 0
        timeSwapBuff = 0L
        videoCallingTime = 0L

    }

    /**
     * uptimeMillis is the base, and updateTimerThread subtracts it on every tick.
     */
    private fun startTimer() {
        voiceTimer.visibility = View.VISIBLE
        startTime = SystemClock.uptimeMillis()
        // Zero delay: the first tick runs as soon as the main looper is free, and each tick posts
        // the next one.
        customHandler.postDelayed(updateTimerThread, 0)
    }

    /**
     * The timer text is read before the null check, so it is captured even when no file path comes
     * back.
     */
    private fun addVoiceToRecycler(voicePath: String?) {
        timerValue = voiceTimer.text.toString()

        if (voicePath == null) {
            return
        }
        var filePath = voicePath
        if (!filePath.contains("file://")) {
            filePath = "file://" + filePath
        }
        // Index 0 puts the newest recording at the front of the list.
        voiceList.add(0, VoiceBean(Uri.parse(filePath), false, timerValue))
        reportsVoiceAdapter?.notifyDataSetChanged()

        // Hides the record button once the list exceeds voiceLimit and re-shows it otherwise.
        if (voiceList.size > voiceLimit) {
            addVoice.visibility = View.GONE
        } else {
            if (addVoice.visibility == View.GONE)
                addVoice.visibility = View.VISIBLE
        }
    }

    private var videoCallingTime: Long = 0
    /**
     * Example tick: updatedTime 75,000 gives secs 75, hours 0, mins 1, then secs 15, shown as
     * "00:01:15".
     */
    private val updateTimerThread = object : Runnable {
        override fun run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime
            updatedTime = timeSwapBuff + timeInMilliseconds
            secs = (updatedTime / 1000).toInt()
            hours = secs / 3600
            mins = (secs / 60) % 60
            secs %= 60
            voiceTimer.text = java.lang.String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs)
            // Reposts itself with no delay, so the label refreshes on every main-loop pass until
            // removeCallbacks runs.
            customHandler.postDelayed(this, 0)
        }
    }


    /**
     * The result arrives under SELECT_VIDEO_REQUEST, where it is size-checked before the trimmer
     * opens.
     */
    private fun pickFromGallery() {
        val openGalleryIntent: Intent
        openGalleryIntent = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        else
            Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI)

        openGalleryIntent.type = "video/*"
        openGalleryIntent.action = Intent.ACTION_GET_CONTENT
        openGalleryIntent.putExtra("return-data", true)
        startActivityForResult(openGalleryIntent, SELECT_VIDEO_REQUEST)
    }

    /**
     * Called by the images adapter. It reads imageList[position], so that entry must still be at
     * the index when this runs.
     */
    override fun onRemove(position: Int) {
        if (addImage.visibility == View.GONE) {
            addImage.visibility = View.VISIBLE
        }
        val imageUrl = imageList[position].toString()
        if (imageUrl.contains("file://")) {
            mResults.remove(imageUrl.substring(7, imageUrl.length))
        } else {
            mResults.remove(imageUrl)
        }
    }

    /**
     * Only re-shows the add-video button; this method does not touch videoList.
     */
    override fun onVideoRemove(position: Int) {
        if (addVideo.visibility == View.GONE) {
            addVideo.visibility = View.VISIBLE
        }
    }

    /**
     * If the removed clip is the one playing, the shared player is stopped before the entry is
     * removed and the list refreshed.
     */
    override fun onVoiceRemove(position: Int) {
        if (addVoice.visibility == View.GONE) {
            addVoice.visibility = View.VISIBLE
        }

        if (voiceList[position].isPlaying) {
            mediaPlayer?.stop()
        }
        voiceList.removeAt(position)
        reportsVoiceAdapter?.notifyDataSetChanged()
    }

    /**
     * Ends playback and any recording, then opens the full-screen viewer with every image path.
     */
    override fun onImageClicked() {
        stopPlayer()

        if (addVoiceText.text != getString(R.string.record))
            recordVoice()


        val imagesList = ArrayList<String>()
        for (i in 0..imageList.size - 1) {
            var str = imageList[i].toString()
            if (str.contains("file://")) {
                str = str.substring(7, str.length)
            }
            imagesList.add(str)
        }

        startActivity(Intent(this@ReportActivity, ReportFullScreenActivity::class.java)
                .putExtra("list", imagesList as Serializable))
    }

    /**
     * Playback and any recording are stopped before an external player opens.
     */
    override fun onVideoClicked(videoUrl: String?) {
        stopPlayer()

        if (addVoiceText.text != getString(R.string.record))
            recordVoice()


        if (videoUrl != null) {
            openVideo(videoUrl)
        }
    }

    /**
     * Toggles playback for one clip. Stopping goes through stopPlayer, which clears every clip's
     * playing flag with setAllNotPlaying(-1).
     */
    override fun onVoiceClicked(position: Int) {
        if (voiceList[position].isPlaying) {
            voiceList[position].isPlaying = false
            stopPlayer()
        } else {
            voiceList[position].isPlaying = true
            // playRecording releases any earlier player, so only one clip plays at a time.
            playRecording(voiceList[position].uri.toString())
            reportsVoiceAdapter?.notifyDataSetChanged()
        }


        // Runs after the toggle, so tapping a clip while recording also ends the recording.
        if (addVoiceText.text != getString(R.string.record))
            recordVoice()
    }

    private fun openVideo(videoUrl: String) {
        var url = videoUrl
        if (url.contains("file://")) {
            url = url.substring(7, url.length)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), "video/*")
        startActivity(Intent.createChooser(intent, getString(R.string.select_player)))
    }

    /**
     * Opens the Matisse image picker when storage write access is held; otherwise it requests
     * access and a grant returns here through PERMISSION_REQUEST.
     */
    private fun pickImageFromGallery() {
        if (ManagePermission.hasPermissions(this@ReportActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            try {
                // Images only, up to 6, with no camera capture; the chosen paths come back under
                // REQUEST_IMAGE_CODE.
                Matisse.from(this@ReportActivity)
                        .choose(MimeType.ofImage())
                        .theme(R.style.ImagePickerStyle)
                        .countable(false)
                        .maxSelectable(6)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(Glide4Engine())
                        .showSingleMediaType(true)
                        .capture(false)
                        .forResult(REQUEST_IMAGE_CODE)
            } catch (e: Exception) {
                // A picker failure is only logged, and the screen stays as it is.
                e.printStackTrace()
            }
        } else {
            ManagePermission.requestForPermission(this@ReportActivity, getString(R.string.rational_storage_permission), arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST)
        }
    }

    /**
     * Routes each grant back to the action the user tapped; a denial for images or videos does
     * nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery()
            }
        } else if (requestCode == PERMISSION_REQUEST_GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery()
            }
        } else if (requestCode == PERMISSION_REQUEST_RECORDING) {
            // Index 0 is RECORD_AUDIO and index 1 is WRITE_EXTERNAL_STORAGE, in the order they
            // were requested; both must be granted.
            val index0 = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            val index1 = grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
            if (grantResults.isNotEmpty() && index0 && index1) {
                recordVoice()
            } else {
                Toast.makeText(this@ReportActivity, getString(R.string.all_permission_needed), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Requires at least one reason and a non-blank description, then submits. Attachments are not
     * checked here.
     */
    private fun validateAndSubmit(reportIds: java.util.ArrayList<String>) {
        if (reportIds.isEmpty()) {
            CustomToasts.get().warningToastShort(this@ReportActivity, getString(R.string.please_choose_a_reason))
        } else if (reportDescription.text != null && reportDescription.text!!.isBlank()) {
            CustomToasts.get().warningToastShort(this@ReportActivity, getString(R.string.please_enter_description))
        } else {
            // ["2", "5"].toString() gives "[2, 5]", and removing the brackets sends "2, 5".
            val reasons_ids = reportIds.toString()
            val value_removed_square_braces = reasons_ids.replace("[", "").replace("]", "")
            reportApi(id_2, value_removed_square_braces)
        }
    }

    /**
     * Non-OK results are ignored, so cancelling a picker or the trimmer leaves the lists
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 22) {
                // Image saved to the Croperino temp file
                val imageUri = Uri.fromFile(CroperinoFileUtil.getTempFile())
                // The cropped image is prepended, and then the same limit check as for gallery
                // images applies.
                imageList.add(0, imageUri)
                reportsImagesAdapter?.notifyDataSetChanged()

                if (imageList.size > photoLimit) {
                    addImage.visibility = View.GONE
                } else {
                    if (addImage.visibility == View.GONE)
                        addImage.visibility = View.VISIBLE
                }
            } else if (requestCode == REQUEST_IMAGE_CODE) {
                //GALLERY image....

                val mSelected = Matisse.obtainPathResult(data)
                // Clearing means a new gallery pick replaces earlier images rather than adding to
                // them. Prepending reverses the pick order: picking [a, b] gives [b, a].
                imageList.clear()
                if (!mSelected.isEmpty()) {
                    for (i in mSelected.indices) {
                        var filePath = mSelected[i]
                        if (!filePath.contains("file://")) {
                            filePath = "file://" + filePath
                        }
                        imageList.add(0, Uri.parse(filePath))
                    }
                }
                reportsImagesAdapter?.notifyDataSetChanged()

                if (imageList.size > photoLimit) {
                    addImage.visibility = View.GONE
                } else {
                    if (addImage.visibility == View.GONE)
                        addImage.visibility = View.VISIBLE
                }
            } else if (requestCode == SELECT_VIDEO_REQUEST) {
                //VIDEO GALLERY
                val uri = data?.data
                // A missing URI shows a failure toast and stops.
                if (uri == null) {
                    Toast.makeText(this@ReportActivity, getString(R.string.video_selection_failed), Toast.LENGTH_SHORT).show()
                    return
                }
                // getFileSize returns 0 when the size cannot be read, and 0 is reported as an
                // unsupported file.
                val fileSize = getFileSize(uri)

                if (fileSize == 0L) {
                    CustomToasts.get().warningToastLong(this@ReportActivity, getString(R.string.select_file_not_supported))
                } else if (fileSize > MaxSizeMB) {
                    CustomToasts.get().warningToastLong(this@ReportActivity, getString(R.string.select_tem_mb_file))
                } else {
                    startTrimActivity(uri)
                }
            } else if (requestCode == Trimmed_Video) {
                //FOR VIDEO TRIM ACTIVITY
                val uri = data?.extras?.get("trimmedUri") as? Uri
                // Shows the same failure toast when no trimmed URI is found.
                if (uri == null) {
                    Toast.makeText(this@ReportActivity, getString(R.string.video_selection_failed), Toast.LENGTH_SHORT).show()
                    return
                }
                // Normalizes the trimmed result to a file: URI in the same way as voice and
                // gallery paths.
                var filePath = uri.toString()
                if (!filePath.contains("file://")) {
                    filePath = "file://" + filePath
                }
                // Videos are appended to the end, unlike images and voice clips, which are
                // prepended.
                videoList.add(Uri.parse(filePath))
                reportsVideoAdapter?.notifyDataSetChanged()

                if (videoList.size > videoLimit) {
                    addVideo.visibility = View.GONE
                } else {
                    if (addVideo.visibility == View.GONE)
                        addVideo.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hands the trimmer a file path resolved from the content URI, with type "0"; the trimmed URI
     * returns under Trimmed_Video as the extra "trimmedUri".
     */
    private fun startTrimActivity(uri: Uri) {
        val intent = Intent(this@ReportActivity, VideoTrimmerActivity::class.java)
        intent.putExtra("Uri", FileUtils.getPath(this@ReportActivity, uri))
        intent.putExtra("type", "0")
        startActivityForResult(intent, Trimmed_Video)
    }


    /**
     * Reads OpenableColumns.SIZE from the content resolver. Any exception, such as a null cursor
     * or a missing column, yields 0.
     */
    private fun getFileSize(fileUri: Uri): Long {
        var fileSize: Long = 0
        try {
            val returnCursor = contentResolver.query(fileUri, null, null, null, null)
            returnCursor?.use {
                it.moveToFirst()
                fileSize = it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
            }
        } catch (e: Exception) {
            fileSize = 0
        }
        return fileSize
    }

    /**
     * Posts only when online. The request carries reporter id, target id, description, reasons,
     * block flag and type, but no files; attachments are stored and sent after a successful reply.
     */
    private fun reportApi(id_2: String, value_removed_square_braces: String) {
        if (networkStatus?.isOnline(this@ReportActivity) == true) {
            CustomProgress.get().showProgress(this@ReportActivity, false)
            val request = VolleyCustomMultipartRquest(this@ReportActivity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.reportApi)
            request.setServiceResultListener(this@ReportActivity)
            val params = HashMap<String, String>()
            params.put("report_by_id", sessionMngmnt?.userId.toString())
            params.put("report_id", id_2)
            params.put("description", reportDescription.text.toString())
            params.put("reasons", value_removed_square_braces)
            // The block checkbox is sent as "1" or "0".
            if (block.isChecked) {
                params.put("should_block", "1")
            } else {
                params.put("should_block", "0")
            }
            params.put("type", type)
            request.setParams(params)
            request.executeRequest(codeReport)
        } else {
            Log.d("NOINTERNETCONNECTION", "RepotActivity")
            CustomToasts.get().errorToastShort(this@ReportActivity, getString(R.string.no_internet))
        }
    }

    /**
     * Dismisses the progress dialog first. A null result does nothing further, and a status other
     * than 1 shows the server's message while the screen stays open.
     */
    override fun onVolleyMultipartResult(result: String?, result1: String?, result2: String?, result3: String?, output: Int, myRequestCode: Int) {
        CustomProgress.get().disMissProgress()
        if (result != null) {
            try {
                val `object` = JSONObject(result)
                if (`object`.optInt("status") == 1) {
                    if (type == "1") {
                        // The server's report id links each stored media row to this report.
                        val reportId = `object`.optInt("id")
                        val userId = sessionMngmnt?.userId

                        // Each attachment becomes a row with user id, report id, kind ("image",
                        // "video" or "voice") and URI string; the database is written only when at
                        // least one row exists.
                        val dbHelper = DatabaseHelper(this@ReportActivity)
                        val reportMedias = ArrayList<ReportMediaBean>()
                        if (imageList.size > 0) {
                            for (i in 0..imageList.size - 1) {
                                reportMedias.add(ReportMediaBean(userId.toString(), reportId.toString(), "image", imageList[i].toString()))
                            }
                        }
                        if (videoList.size > 0) {
                            for (i in 0..videoList.size - 1) {
                                reportMedias.add(ReportMediaBean(userId.toString(), reportId.toString(), "video", videoList[i].toString()))
                            }
                        }
                        if (voiceList.size > 0) {
                            for (i in 0..voiceList.size - 1) {
                                reportMedias.add(ReportMediaBean(userId.toString(), reportId.toString(), "voice", voiceList[i].uri.toString()))
                            }
                        }
                        if (reportMedias.isNotEmpty()) {
                            dbHelper.addReports(reportMedias)
                        }
                        // From Android O a background service must be started with
                        // startForegroundService; older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(this@ReportActivity, Intent(this@ReportActivity, UploadAttachmentService::class.java))
                        } else {
                            startService(Intent(this@ReportActivity, UploadAttachmentService::class.java))
                        }
                        // Sticky posts keep the last event so that listening screens registering
                        // later still receive the block. The result Intent carries isBlocked for
                        // the caller.
                        if (block.isChecked) {
                            EventBus.getDefault().postSticky(UserProfileDetailActivityReportEvent())
                            EventBus.getDefault().postSticky(UserProfileDetailActivityReportEvent2())
                            EventBus.getDefault().postSticky(NearByReportEvent(block.isChecked, id_2))
                            EventBus.getDefault().postSticky(SearchUsersReportEvent(block.isChecked, id_2))
                            EventBus.getDefault().postSticky(NewbieReportEvent(block.isChecked, id_2))
                            EventBus.getDefault().postSticky(OnlineReportEvent(block.isChecked, id_2))
                            EventBus.getDefault().postSticky(MyMatchesReportEvent(block.isChecked, id_2))
                            EventBus.getDefault().postSticky(VipReportEvent(block.isChecked, id_2))
                            setResult(Activity.RESULT_OK, Intent().putExtra("isBlocked",block.isChecked))
                        } else {
                            Toast.makeText(applicationContext, `object`.optString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(applicationContext, `object`.optString("message"), Toast.LENGTH_SHORT).show()
                        // Other report types show the message and post a feed-removal event
                        // carrying the id parsed as an integer; an empty id posts nothing.
                        val removePublicFeedEvent = RemovePublicFeedRepotedEvent()
                        if (id_2.isNotEmpty()) {
                            removePublicFeedEvent.feedId = Integer.parseInt(id_2)
                            EventBus.getDefault().postSticky(removePublicFeedEvent)
                        }
                    }
                    // Success on either branch closes the screen 200 ms later via a new
                    // main-thread Handler.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 200)
                } else {
                    CustomToasts.get().warningToastShort(this@ReportActivity, `object`.optString("message"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onSocketApiResult(from: Int, vararg args: Any?) {
    }

    /**
     * Stops recording, playback and the timer before the default back handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        clearTasks()
        super.onBackPressed()
    }

    /**
     * Stops the recorder directly, then runs clearTasks, which also saves a clip if the label
     * still shows recording.
     */
    override fun onDestroy() {
        AudioRecorderUtils.getInstance(this@ReportActivity).stopRecording()
        clearTasks()
        super.onDestroy()
    }

    /**
     * Releases any earlier player and builds a new one, so only one MediaPlayer exists. prepare
     * runs synchronously on the calling thread.
     */
    private fun playRecording(fileName: String) {
        mediaPlayerRelease()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        var string = fileName
        if (string.contains("file://")) {
            string = string.substring(7, string.length)
        }
        mediaPlayer?.setDataSource(string)
        mediaPlayer?.prepare()
        // On completion, stopPlayer resets the play state of every clip in the adapter.
        mediaPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            stopPlayer()
        })
        mediaPlayer?.start()

    }

    /**
     * Stops without releasing and clears all playing flags. A later play releases this player
     * before creating a new one.
     */
    fun stopPlayer() {
        mediaPlayer?.stop()
        reportsVoiceAdapter?.setAllNotPlaying(-1)
        reportsVoiceAdapter?.notifyDataSetChanged()
    }

    /**
     * Stops, then releases the player and clears the reference so later calls skip it.
     */
    private fun mediaPlayerRelease() {
        mediaPlayer?.stop()
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * The single player shared by playRecording, stopPlayer, mediaPlayerRelease and onVoiceRemove.
     */
    private var mediaPlayer: MediaPlayer? = null
}
