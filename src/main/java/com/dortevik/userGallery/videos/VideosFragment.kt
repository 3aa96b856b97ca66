/*
 * Shows one user's paid video gallery in a three-column grid, lets the user add a video from the
 * camera or a picker, and removes videos after confirmation. Loading starts in initUI, which sends
 * a form request whose result arrives in onResult and fills the list that the adapter also holds.
 * Adding goes from videoSourceDialog through a permission check and an activity result, where the
 * size is checked, to a multipart upload answered in onVolleyMultipartResult. Removal starts at
 * the adapter's onRemoveVideo callback and goes through a dialog and a server request before
 * onResult changes the list. After each list change, otherActions updates the empty view and the
 * tab count.
 */
package com.dortevik.userGallery.videos

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.tcking.giraffecompressor.GiraffeCompressor
import com.kaopiz.kprogresshud.KProgressHUD
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.utils.StorageUtils
import com.dortevik.me.myProfile.MyImageBean
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.userGallery.GalleryActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.ScreenNamesAndEvent

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * One pair of listener callbacks receives every server response, so the integer request codes
 * below are what tell loads, uploads and removals apart. The list field is the same instance given
 * to VideosAdapter, so each change to it is followed by notifyDataSetChanged.
 */
class VideosFragment : BaseFragment(), VolleyCustomMultipartRquest.ServiceResultListener,
    VolleyCustomRequest.ServiceResultListener, VideosAdapter.OnRemoveVideo {
    //Progress
    private var progressDialog: KProgressHUD? = null

    /******ALL REQUEST CODES  */
    private val codeGetGallery = 1
    /**
     * Upload results come back through onVolleyMultipartResult, which does not look at this code;
     * codes 1 and 3 are dispatched inside onResult.
     */
    private val codeUploadImageGallery = 2
    private val codeRemoveVideo = 3

    /******** list ***/
    private val list = ArrayList<MyImageBean>()

    /**
     * Set to true by the scroll listener when the grid reaches its end, and only while it is still
     * false.
     */
    private var is_loading = false
    /**
     * Reset to 0 on each pull-to-refresh.
     */
    private var pageNo = 0
    /**
     * Adapter position of the video waiting for removal confirmation; removeVideoApi reads it to
     * find the id.
     */
    private var currentPosition: Int = 0
    /**
     * Id sent with the latest removal request, kept so onResult removes exactly that item when the
     * answer arrives.
     */
    private var removeVideoId: String? = null

    /**
     * Permission request codes; onRequestPermissionsResult uses them to resume recording or
     * picking once access is granted.
     */
    private val PERMISSION_REQUEST_CAMERA = 1352
    private val PERMISSION_REQUEST_GALLERY = 1353
    /**
     * Activity request codes, told apart in onActivityResult after the shared size check.
     */
    private val REQUEST_TAKE_VIDEO = 1452
    private var SELECT_VIDEO_REQUEST = 100
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, used both as the recorder's size limit and as the upper
     * bound that onActivityResult accepts.
     */
    private var tenMB: Long = 10 * 1024 * 1024//10 mb

    //(0-camera,1-gallery)
    private var source: Int = 0

    /**
     * Only inflates the layout; all view setup waits for onViewCreated, where requireView() can
     * return this view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI calls requireView(), so it must run here, after the view exists.
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.GALLERY_VIDEOS_SCREEN, "")
    }


    /**
     * The cancellable argument is not passed on; the progress is always shown as not cancellable.
     * A failure to show is printed and swallowed, so the upload that follows still starts.
     */
    fun showProgress(cancellable: Boolean?) {
        try {
            CustomProgress.get().showProgress(activity, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hides the progress shown by showProgress; each upload outcome path ends here.
     */
    fun disMissProgress() {
        CustomProgress.get().disMissProgress()
    }


    private fun initUI() {
        // Each setup starts from an empty list, because the first load response only appends to
        // it.
        list.clear()
        val glm = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.videoRecycler)?.layoutManager = glm
        // The adapter gets this fragment as its OnRemoveVideo listener, so removal taps arrive at
        // onRemoveVideo.
        val adapter = VideosAdapter(activity, list, this)
        requireView().findViewById<RecyclerView>(R.id.videoRecycler)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.videoRecycler)?.addOnScrollListener(object :
            androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.GridLayoutManager
                val lastScrollPos = layoutManager.findLastCompletelyVisibleItemPosition()
                val count = layoutManager.itemCount
                // With 12 items and the last fully visible position at 10, leftItems = 12 - (10 +
                // 2) = 0, so the flag is set; at position 9 it is 1 and nothing happens.
                val leftItems = count - (lastScrollPos + 2)
                if (leftItems <= 0 && !is_loading) {
                    is_loading = true
                }

            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                pageNo = 0
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .isRefreshing = true
                getGalleryVideos()
            }

        // The first load runs without the spinner, so its items are appended to the list emptied
        // above.
        getGalleryVideos()


    }

    /**
     * Posts the gallery user's id with type "2" and is_paid "1"; the answer reaches onResult under
     * codeGetGallery.
     */
    private fun getGalleryVideos() {
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get.getUserGalleryUrl
            )
            val header = HashMap<String, String>()
            header.put("user_id", GalleryActivity.user.userId)
            header.put("type", "2")
            header.put("is_paid", "1")
            request.setParams(header)
            request.setServiceResultListener(this)
            request.executeRequestEditProfile(codeGetGallery, false)
        } else {
            // When offline, the spinner is stopped so a pull-to-refresh does not keep spinning,
            // and a toast reports the lost connection.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }

    }


    /**
     * Builds a full-screen dialog with a transparent background and camera, gallery and cancel
     * buttons; each choice dismisses the dialog before acting.
     */
    fun videoSourceDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.setContentView(R.layout.dialog_select_camera_gallery)
        dialog.setCancelable(true)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp

        val btnCamera = dialog.findViewById<com.dortevik.views.CustomTextView>(R.id.camera)
        val btnGallery = dialog.findViewById<com.dortevik.views.CustomTextView>(R.id.gallery)
        val btnCancel = dialog.findViewById<com.dortevik.views.CustomTextView>(R.id.cancel)

        btnCamera.setOnClickListener {
            dialog.dismiss()
            // The source is recorded before the flow starts, because uploadVideoApi reads it
            // later.
            source = 0

            cameraVideo()
        }

        btnGallery.setOnClickListener {
            dialog.dismiss()
            source = 1
            galleryVideo()
        }

        btnCancel.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Reads storage for the picker; when permission is missing it is requested on API 23 and
     * above, and the picker then opens from onRequestPermissionsResult.
     */
    private fun galleryVideo() {
        if (!EasyPermission.getInstance().checkPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            if (android.os.Build.VERSION.SDK_INT >= 23) requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_GALLERY
            )
        } else {
            pickFromGallery()
        }
    }

    private fun pickFromGallery() {
        var intent = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        } else {
            Intent(Intent.ACTION_PICK, MediaStore.Video.Media.INTERNAL_CONTENT_URI)
        }

        intent.type = "video/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.putExtra("return-data", true)
        startActivityForResult(intent, SELECT_VIDEO_REQUEST)
    }

    /**
     * Same pattern as galleryVideo, with the camera permission and recordFromCamera.
     */
    private fun cameraVideo() {
        if (!EasyPermission.getInstance().checkPermission(
                activity,
                Manifest.permission.CAMERA
            )
        ) {
            if (android.os.Build.VERSION.SDK_INT >= 23) requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA
            )
        } else {
            recordFromCamera()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Each request asks for one permission, so only the first result is checked; on denial
        // nothing further happens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordFromCamera()
            }
        }
        if (requestCode == PERMISSION_REQUEST_GALLERY) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery()
            }
        }
    }

    private fun recordFromCamera() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // Asks the recorder to stop at tenMB; the result comes back under REQUEST_TAKE_VIDEO.
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, tenMB)
        startActivityForResult(takeVideoIntent, REQUEST_TAKE_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            // The size check runs before the request code is looked at, so camera and picker
            // results both pass through it. A 12 MB file is 12,582,912 bytes, above 10,485,760,
            // and is rejected; a size of 0 is also rejected, which is what getFileSize returns
            // when the lookup fails.
            val fileSize = getFileSize(data?.data)
            if (fileSize > tenMB || fileSize == 0L) {
                CustomToasts.get().warningToastLong(
                    activity,
                    getString(R.string.select_tem_mb_file)
                )
                return
            }
            // A recorded video is uploaded as returned, with progress shown before the request.
            if (requestCode == REQUEST_TAKE_VIDEO) {
                val videoUri = data?.data
                showProgress(true)
                uploadVideoApi(videoUri)
            }

            // A picked video is uploaded only when the result carries a URI.
            if (requestCode == SELECT_VIDEO_REQUEST && data?.data != null) {
                val selectedVideo = data.data
                if (selectedVideo == null) {
                    Toast.makeText(
                        activity,
                        getString(R.string.video_selection_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                showProgress(true)
                uploadVideoApi(selectedVideo)
            }
        }
    }

    /**
     * Queries the content resolver and reads OpenableColumns.SIZE from the first row, and use
     * closes the cursor. Any exception, including from a null URI, a missing row or a missing
     * column, is swallowed, and the result falls back to 0.
     */
    private fun getFileSize(fileUri: Uri?): Long {
        var fileSize: Long? = null
        try {
            val returnCursor = activity?.contentResolver?.query(fileUri!!, null, null, null, null)
            returnCursor?.use {
                it.moveToFirst()
                val sizeINdex = it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
                fileSize = sizeINdex
            }
        } catch (e: Exception) {
        }

        return fileSize ?: 0
    }

    /**
     * Only stores the position; the server call waits for the user to confirm.
     */
    override fun onRemoveVideo(position: Int) {
        currentPosition = position
        removeConfirmation()
    }

    private fun removeConfirmation() {
        try {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(getString(R.string.remove_question))
            builder.setMessage(getString(R.string.remove_this_video))
            builder.setPositiveButton(
                getString(R.string.yes),
                { dialog, id ->
                    removeVideoApi()
                    dialog.dismiss()
                })
            builder.setNegativeButton(
                getString(R.string.cancel),
                { dialog, id -> dialog.dismiss() })
            builder.show()
        } catch (e: Exception) {
            // Failures while building the dialog, such as a detached fragment making activity!!
            // throw, are printed and swallowed.
            e.printStackTrace()
        }
    }

    private fun removeVideoApi() {
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get.removeUserGalleryUrl
            )
            val header = HashMap<String, String>()
            header.put("user_id", GalleryActivity.user.userId)
            // The id is taken from the list when the user confirms and kept in removeVideoId so
            // onResult can match it.
            removeVideoId = list[currentPosition].id.toString()
            header.put("id", removeVideoId!!)
            request.setParams(header)
            request.setServiceResultListener(this)
            // The answer arrives in onResult under codeRemoveVideo.
            request.executeRequest(codeRemoveVideo, true)
        } else {
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }

    /**
     * Sends the video as the multipart part "user_gallery" with the same type and is_paid values
     * used by the load. The user id goes through AppUtils().encodeString and is left out when that
     * returns null.
     */
    private fun uploadVideoApi(uri: Uri?) {
        if (networkStatus?.isOnline(activity) == true) {
            val rquest = VolleyCustomMultipartRquest(activity)
            rquest.setMethodAndUrl(
                VolleyCustomMultipartRquest.POST,
                ApiUrls.get.uploadToGallery
            )
            if (source == 0) {
                rquest.setVideoFileGallery("user_gallery", uri)
            } else {
                rquest.setVideoFileGallery("user_gallery", uri)
            }
            rquest.setServiceResultListener(this)
            val header = HashMap<String, String>()
            AppUtils().encodeString(GalleryActivity.user.userId)?.let { header.put("user_id", it) }
            header.put("type", "2")
            header.put("is_paid", "1")
            rquest.setParams(header)
            rquest.executeRequest2(codeUploadImageGallery)
        } else {
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
            // The caller already showed progress, so the offline path must hide it.
            disMissProgress()
        }
    }

    override fun onVolleyMultipartResult(
        resultResponse: String?,
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        // The upload response body is Base64 of UTF-8 JSON and is decoded before parsing. On
        // status "1" the new item is appended at the end and the counts refresh; otherwise the
        // server message is shown. The finally block hides progress whether parsing succeeds or
        // throws a JSONException, and a null response hides it too.
        if (resultResponse != null) {
            try {
                val data = Base64.decode(resultResponse, Base64.DEFAULT)
                val text = String(data, Charsets.UTF_8)
                val json = JSONObject(text)
                if (json.optString("status") == "1") {
                    val myImage = json.optJSONObject("data")
                    list.add(MyImageBean(myImage.optString("id"), myImage.optString("file")))
                    requireView().findViewById<RecyclerView>(R.id.videoRecycler)?.adapter?.notifyDataSetChanged()
                    otherActions()
                } else {
                    CustomToasts.get().warningToastShort(
                        activity,
                        json.optString("message")
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                disMissProgress()
            }


        } else {
            disMissProgress()
        }
    }

    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        // Serves both request types: stops any refresh spinner and shows a toast only while
        // attached to an activity and when a message is present.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        if (activity != null && errormessage1 != null) {
            CustomToasts.get().errorToastShort(activity, errormessage1)
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            // Returns when the layout is gone, for example after the view was destroyed, because
            // the lines below call requireView().
            if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) return

            val json = JSONObject(resultResponse)
            if (json.optString("status") == "1") {
                // A refresh is detected only by the spinner still showing: the first successful
                // response after a pull-to-refresh clears the list before adding, and any other
                // response appends. A remove response leaves the list and spinner to the gallery
                // response.
                if (requestCode == codeGetGallery && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    list.clear()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false
                }
                if (requestCode == codeGetGallery) {
                    val data = json.optJSONArray("data")
                    // Each array element becomes a MyImageBean from its id and file; optString
                    // gives an empty string for a missing field.
                    for (i in 0 until data.length()) {
                        val videoObj = data.optJSONObject(i)
                        list.add(
                            MyImageBean(
                                videoObj.optString("id"),
                                videoObj.optString("file")
                            )
                        )
                    }
                    otherActions()
                    requireView().findViewById<RecyclerView>(R.id.videoRecycler)?.adapter?.notifyDataSetChanged()

                } else if (requestCode == codeRemoveVideo) {
                    Toast.makeText(
                        activity,
                        json.optString("message"),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // Removal matches the id sent in the request, so a list cleared or reloaded
                    // before this response arrived does not lose a different item.
                    list.removeAll { it.id.toString() == removeVideoId }
                    requireView().findViewById<RecyclerView>(R.id.videoRecycler)?.adapter?.notifyDataSetChanged()
                    otherActions()
                }

            } else {
                if (requestCode == codeGetGallery) {
                    // A failed load still stops the spinner before the server message is shown.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
                CustomToasts.get().warningToastShort(
                    activity,
                    json.optString("message")
                )
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the initial loading layout, shows the empty view only when the list has no items, and
     * sets tab 1 to the videos label followed by the count, for example "(4)" for four items. The
     * cast assumes the host activity is GalleryActivity.
     */
    private fun otherActions() {

        requireView().findViewById<LinearLayout>(R.id.progressLayout)?.visibility = View.GONE
        if (list.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.GONE
        }
        (activity as GalleryActivity).updateTabTitle(1,getString(R.string.videos)+"("+list.size+")")

    }

    /**
     * Writes a compressed copy to a temp .mp4 in the cache directory, then uploads it from
     * onCompleted on the main thread; onError hides the progress instead. The bit rate is 1080 *
     * 1920 = 2,073,600, and a resize factor of 1 keeps the frame size.
     */
    private fun doCompress(inputFile: File) {
        try {
            // The millisecond timestamp, plus the random part that createTempFile adds, keeps
            // output names distinct.
            val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(Date())
            val outputFile = File.createTempFile(
                "COMPRESS_VIDEO_" + timeStamp + "_", ".mp4", StorageUtils
                    .getCacheDirectory(activity, true, 2)
            )
            GiraffeCompressor.create()
                .input(inputFile)
                .output(outputFile)
                .bitRate(1080 * 1920 * 1)
                .resizeFactor(java.lang.Float.parseFloat("1"))
                .ready()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GiraffeCompressor.Result>() {
                    override fun onCompleted() {
                        println("compress video file  complete" + outputFile.absolutePath)
                        uploadVideoApi(Uri.fromFile(outputFile))
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        println("compress video file error" + outputFile.absolutePath)
                        disMissProgress()
                    }

                    override fun onNext(result: GiraffeCompressor.Result) {
                        println("compress video file next " + outputFile.absolutePath)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the current number of listed videos, including uploads added since loading; it is 0
     * before the first load response.
     */
    fun getVideoCount(): Int {
        return list.size
    }
}
