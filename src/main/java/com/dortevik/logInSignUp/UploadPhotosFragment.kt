/*
 * Runs the photo step of sign-up. The session's keyUserType decides between a four-slot photo grid
 * and a single profile picture. A tap records the slot in selectedPosition, then passes through a
 * camera and storage permission check and the Croperino chooser, and the cropped temp file comes
 * back through onActivityResult. Slots 0 and -1 are uploaded as the profile image and slots 1 to 3
 * go to the gallery; each multipart request carries its slot as the request code, so
 * onVolleyMultipartResult knows which view and map entry to update. Save and continue posts a
 * confirm request, whose response rebuilds the session and replaces this screen with
 * SignUpStep3Fragment.
 */
package com.dortevik.logInSignUp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.utils.ManagePermission
import com.dortevik.croperino.Croperino
import com.dortevik.croperino.CroperinoConfig
import com.dortevik.croperino.CroperinoFileUtil
import com.dortevik.me.myProfile.MyImageBean
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomButton
import com.dortevik.views.CustomTextView
import com.dortevik.views.RoundRectCornerImageView

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Receives both plain and multipart Volley callbacks: plain responses arrive in onResult keyed by
 * codeGetGallery or codeSubmit, and multipart ones arrive in onVolleyMultipartResult keyed by slot
 * number.
 */
class UploadPhotosFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener,
    VolleyCustomMultipartRquest.ServiceResultListener {

    /**
     * Request code sent with the storage and camera permission request; onRequestPermissionsResult
     * never compares against it and re-checks the grants instead.
     */
    private val PERMISSION_REQUEST = 10
    /**
     * Request code for the gallery fetch; onResult parses its response as plain JSON without
     * decoding.
     */
    private val codeGetGallery = 1323
    /**
     * Request code for the confirm call; onResult Base64-decodes its response before parsing. Both
     * codes lie outside the slot numbers -1 to 3 that multipart uploads use as request codes.
     */
    private val codeSubmit = 424
    /**
     * URI of the latest cropped file, set in onActivityResult and read by setImages once the
     * upload succeeds.
     */
    private var selectedUri: Uri? = null
    /**
     * Permission-result launches of the chooser; onRequestPermissionsResult opens it only while
     * this is 0, so that path opens it at most once per fragment instance.
     */
    var count = 0
    /**
     * Slot of the last tap: -1 is the single profilePicture, 0 is image1, and 1 to 3 are image2 to
     * image4. It is set before the permission check, so it survives the permission and chooser
     * round trip, and it is reused as the upload's request code.
     */
    private var selectedPosition = 0
    /**
     * Sent as the steps parameter of gallery uploads. Only taps on slots 1 to 3 set it, to the
     * slot number as text; taps on slots 0 and -1 keep the previous value, which only
     * updateOtherPics would send.
     */
    private var step: String = ""

    /**
     * Maps a slot number to image data. Key 0 holds the profile image from the session or an
     * upload, keys 1 and up come from the gallery fetch or slot uploads, and slot -1 is never
     * stored. The map's size is the grid-mode completeness check.
     */
    private val imageBitmapList = HashMap<Int, MyImageBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upload_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI needs the inflated view, because every lookup goes through requireView.
        initUI()
        VipFirebaseAnalytics.getInstance()
            .setScreenName(activity, ScreenNamesAndEvent.get.SIGNUP_STEP_3_SCREEN, "")
    }

    private fun initUI() {
        // keyUserType "3" selects the grid; any other value, including a null session, shows the
        // single picture layout instead.
        if (sessionMngmnt?.keyUserType == "3") {
            requireView()!!.findViewById<LinearLayout>(R.id._4Photos).visibility = View.VISIBLE
            requireView()!!.findViewById<RelativeLayout>(R.id._1Photo).visibility = View.GONE
            requireView()!!.findViewById<CustomTextView>(R.id.title).text = getString(R.string.profile_images)
        } else {
            requireView()!!.findViewById<LinearLayout>(R.id._4Photos).visibility = View.GONE
            requireView()!!.findViewById<RelativeLayout>(R.id._1Photo).visibility = View.VISIBLE
            requireView()!!.findViewById<CustomTextView>(R.id.title).text = getString(R.string.upload_your_photo)
        }
        requireView()!!.findViewById<ImageView>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back logs the user out instead of popping this screen.
                sessionMngmnt?.logoutUser()
            }
        })
        requireView()!!.findViewById<CustomButton>(R.id.saveContinue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (sessionMngmnt?.keyUserType == "3") {
                    // Four entries are needed. For example, a session image in slot 0 plus three
                    // gallery entries in slots 1 to 3 gives a size of 4 and proceeds.
                    if (imageBitmapList.size < 4) {
                        CustomToasts.get().infoToastShort(
                            activity,
                            getString(R.string.require_all_photos_to_continue)
                        )
                    } else {
                        callApi()
                    }
                } else {
                    // Single mode checks only the session image; a successful slot -1 upload sets
                    // it in onVolleyMultipartResult, which unlocks continue.
                    if (sessionMngmnt?.userImage == "") {
                        CustomToasts.get().infoToastShort(
                            activity,
                            getString(R.string.choose_profile_picture)
                        )
                    } else {
                        callApi()
                    }
                }
            }
        })
        // Edit icons and their layouts map onto the same slots: photoEdit1 and profile_photo to 0,
        // photoEdit2 to 4 and photo1 to 3 to slots 1 to 3, and profilePictureEdit and _1Photo to
        // -1. Only the gallery slots set step before the picker opens.
        requireView()!!.findViewById<ImageView>(R.id.photoEdit1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showImagePicker(0)
            }
        })
        requireView()!!.findViewById<ImageView>(R.id.photoEdit2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                step = "1"
                showImagePicker(1)
            }
        })
        requireView()!!.findViewById<ImageView>(R.id.photoEdit3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                step = "2"
                showImagePicker(2)
            }
        })
        requireView()!!.findViewById<ImageView>(R.id.photoEdit4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                step = "3"
                showImagePicker(3)
            }
        })
        requireView()!!.findViewById<ImageView>(R.id.profilePictureEdit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showImagePicker(-1)
            }
        })
        requireView()!!.findViewById<RelativeLayout>(R.id.profile_photo).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showImagePicker(0)
            }
        })
        requireView()!!.findViewById<RelativeLayout>(R.id.photo1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                step = "1"
                showImagePicker(1)
            }
        })
        requireView()!!.findViewById<RelativeLayout>(R.id.photo2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                step = "2"
                showImagePicker(2)
            }
        })
        requireView()!!.findViewById<RelativeLayout>(R.id.photo3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                step = "3"
                showImagePicker(3)
            }
        })
        requireView()!!.findViewById<RelativeLayout>(R.id._1Photo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showImagePicker(-1)
            }
        })
        // Taps on the images are forwarded to their edit icons with performClick, so slot and step
        // are set in one listener.
        requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image1)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    requireView()!!.findViewById<ImageView>(R.id.photoEdit1).performClick()
                }
            })
        requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    requireView()!!.findViewById<ImageView>(R.id.photoEdit2).performClick()
                }
            })
        requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image3)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    requireView()!!.findViewById<ImageView>(R.id.photoEdit3).performClick()
                }
            })
        requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image4)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    requireView()!!.findViewById<ImageView>(R.id.photoEdit4).performClick()
                }
            })
        requireView()!!.findViewById<RoundRectCornerImageView>(R.id.profilePicture)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    requireView()!!.findViewById<ImageView>(R.id.profilePictureEdit).performClick()
                }
            })
        // In grid mode an existing session image is shown in image1 and recorded as slot 0 with an
        // empty id, so it counts toward the four. The gallery fetch then fills the slots from 1.
        if (sessionMngmnt?.keyUserType == "3") {
            if (sessionMngmnt?.userImage != "") {
                if (activity != null) {
                    Glide.with(activity!!)
                        .load(sessionMngmnt?.userImage)
                        .into(requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image1))
                }
                imageBitmapList.put(0, MyImageBean("", sessionMngmnt?.userImage))
            }
            getGalleryImages()
        } else {
            // Single mode only displays the session image and puts nothing into the map.
            if (sessionMngmnt?.userImage != "") {
                if (activity != null) {
                    Glide.with(activity!!)
                        .load(sessionMngmnt?.userImage)
                        .into(requireView()!!.findViewById<RoundRectCornerImageView>(R.id.profilePicture))
                }
            }
        }
    }

    private fun callApi() {
        // Each network call first checks networkStatus; when offline it logs, shows a no-internet
        // toast and sends nothing.
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {
            val vcr = VolleyCustomRequest(activity)
            vcr.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.editProfileUrl)
            vcr.setServiceResultListener(this)
            val params: MutableMap<String, String> = HashMap()
            // user_id is added only when encodeString returns non-null; a null session passes the
            // empty string to it.
            AppUtils().encodeString(sessionMngmnt?.userId ?: "")?.let { params["user_id"] = it }
            params["is_confirm"] = "2"
            vcr.setParams(params)
            // The response comes back to onResult with codeSubmit, where it is Base64-decoded.
            vcr.executeRequestEditProfile(codeSubmit, true)
        } else {
            Log.d("NOINTERNETCONNECTION", "UploadPhotoFragment")
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }

    private fun getGalleryImages() {
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {
            val vcr = VolleyCustomRequest(activity)
            vcr.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getUserGalleryUrl)
            val params: MutableMap<String, String> = HashMap()
            // The user id goes out here without encodeString; a null session yields the text
            // "null".
            params["user_id"] = sessionMngmnt?.userId.toString()
            params["type"] = "1"
            params["is_paid"] = "0"
            vcr.setParams(params)
            vcr.setServiceResultListener(this)
            // The response reaches onResult with codeGetGallery and fills slots 1 onward.
            vcr.executeRequestEditProfile(codeGetGallery, true)
        } else {
            Log.d("NOINTERNETCONNECTION", "UploadPhotoFragment2")
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }

    private fun showImagePicker(pos: Int) {
        selectedPosition = pos
        // The chooser opens directly only when both READ_EXTERNAL_STORAGE and CAMERA are granted.
        // Otherwise both are requested with PERMISSION_REQUEST, and onRequestPermissionsResult
        // opens the chooser.
        if (EasyPermission.getInstance().checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            && EasyPermission.getInstance().checkPermission(activity, Manifest.permission.CAMERA)
        ) {
            showImageDialog()
        } else {
            ManagePermission.permissionRequest(
                activity!!,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), PERMISSION_REQUEST
            )
        }
    }

    private fun showBeautyVerificationDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.setContentView(R.layout.beauty_verification_layout)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp
        val chooseImage = dialog.findViewById<CustomTextView>(R.id.chooseImage)
        val skip = dialog.findViewById<CustomTextView>(R.id.cancel)
        val close = dialog.findViewById<AppCompatImageView>(R.id.close)
        skip.setOnClickListener {
            dialog.dismiss()
        }
        close.setOnClickListener {
            dialog.dismiss()
        }
        chooseImage.setOnClickListener {
            dialog.dismiss()
            if (EasyPermission.getInstance()
                    .checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showImageDialog()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSION_REQUEST
                    )
                }
            }
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun showImageDialog() {
        val config = CroperinoConfig(
            "IMG_" + System.currentTimeMillis() + ".jpg",
            "/DorteVik/Pictures", "/sdcard/DorteVik/Pictures"
        )
        CroperinoFileUtil.verifyStoragePermissions(activity)
        CroperinoFileUtil.setupDirectory(activity)
        val f = CroperinoFileUtil.getTempFile()
        val file = f.absolutePath
        // onActivityResult expects the chooser's results under Croperino.REQUEST_CAMERA or
        // Croperino.REQUEST_GALLERY.
        prepareChooser()
    }

    private fun prepareChooser() {
        // The title, camera, gallery and cancel labels come from string resources, and the white
        // color comes from the color resources.
        Croperino.prepareChooser(
            activity,
            getString(R.string.select_source_to_select_image),
            resources.getColor(R.color.white),
            getString(R.string.camera),
            getString(R.string.gallery),
            getString(R.string.cancel)
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestCode and grantResults are not read; the current grant state of both permissions
        // decides.
        if (EasyPermission.getInstance().checkPermission(activity, Manifest.permission.CAMERA)
            && EasyPermission.getInstance()
                .checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            Log.d("permissions", "onRequestPermissionsResult")
            // count goes from 0 to 1 on the first success, so later permission results do not
            // reopen the chooser.
            if (count <= 0) {
                count++
                showImageDialog()
            }
        }
    }

    // Request codes: 1 = camera capture, 3 = gallery pick, 55 = cropped image
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Camera results crop the temp file directly. Gallery results first pass the returned
            // intent to newGalleryFile and then crop the same temp file. Both use request code 55,
            // which the third branch matches.
            if (requestCode == Croperino.REQUEST_CAMERA) {
                if (resultCode == Activity.RESULT_OK) {
                    Croperino.runCropImage(
                        CroperinoFileUtil.getTempFile(),
                        activity,
                        true,
                        1,
                        1,
                        R.color.colorPrimary,
                        R.color.colorPrimary,
                        55
                    )
                }
            } else if (requestCode == Croperino.REQUEST_GALLERY) {
                if (resultCode == Activity.RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(data, activity)
                    Croperino.runCropImage(
                        CroperinoFileUtil.getTempFile(),
                        activity,
                        true,
                        1,
                        1,
                        R.color.colorPrimary,
                        R.color.colorPrimary,
                        55
                    )
                }
            } else if (requestCode == 55) {
                // A cancelled pick or crop does nothing; any exception thrown here is only
                // printed.
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped output is read from the temp file, not from data.
                    val uri = Uri.fromFile(CroperinoFileUtil.getTempFile())
                    selectedUri = uri
                    // Slots 0 and -1 go to the profile endpoint and slots 1 to 3 to the gallery
                    // endpoint; for example, a crop after tapping photo2 (slot 2) calls
                    // updateOtherPics.
                    if (selectedPosition == 0 || selectedPosition == -1) {
                        updateProfileImage(uri)
                    } else {
                        updateOtherPics(uri)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateOtherPics(it: Uri?) {
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {
            try {
                // The progress shown here is dismissed at the start of onVolleyMultipartResult.
                CustomProgress.get().showProgress(activity, false)
                val vcr = VolleyCustomMultipartRquest(activity)
                vcr.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.uploadToGallery)
                if (it != null) {
                    // The part user_gallery carries the file, named from
                    // SystemClock.currentThreadTimeMillis (the calling thread's running time in
                    // milliseconds) plus .jpeg. A null uri sends only the parameters.
                    vcr.setFile(
                        "user_gallery",
                        "" + SystemClock.currentThreadTimeMillis() + ".jpeg",
                        it
                    )
                }
                vcr.setServiceResultListener(this)
                val params = HashMap<String, String>()
                AppUtils().encodeString(sessionMngmnt?.userId ?: "")?.let { params["user_id"] = it }
                params["type"] = "1"
                params["is_paid"] = "0"
                // steps holds the text set by the tapped slot, for example "2" for slot 2.
                params["steps"] = step
                // The id is only sent when the slot already holds a gallery entry with a non-empty
                // id. An empty slot sends no id.
                if (!imageBitmapList[selectedPosition]?.id.isNullOrEmpty()) {
                    params["id"] = imageBitmapList[selectedPosition]?.id.toString()
                }
                vcr.setParams(params)
                // The slot travels as the request code, so the response handler updates the slot
                // that was uploaded.
                vcr.executeRequest2(selectedPosition)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Log.d("NOINTERNETCONNECTION", "UploadPhotoFragment3")
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }

    private fun updateProfileImage(it: Uri?) {
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {
            // Same multipart flow as updateOtherPics, but it posts to editProfileUrl with the part
            // user_profile and only user_id; the request code is 0 or -1.
            CustomProgress.get().showProgress(activity, false)
            val vcr = VolleyCustomMultipartRquest(activity)
            vcr.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.editProfileUrl)
            if (it != null) {
                vcr.setFile(
                    "user_profile",
                    "" + SystemClock.currentThreadTimeMillis() + ".jpeg",
                    it
                )
            }
            vcr.setServiceResultListener(this)
            val params = HashMap<String, String>()
            AppUtils().encodeString(sessionMngmnt?.userId ?: "")?.let { params["user_id"] = it }
            vcr.setParams(params)
            vcr.executeRequest2(selectedPosition)
        } else {
            Log.d("NOINTERNETCONNECTION", "UploadPhotoFragment4")
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }

    override fun onResult(result: String?, code: Int) {
        try {
            var resultString = ""
            Log.d("Base64.decode", result)
            // Only the confirm response is Base64; the gallery response is parsed as it arrives. A
            // malformed encoding raises IllegalArgumentException, which is caught below.
            if (code == codeSubmit) {
                val data: ByteArray = Base64.decode(result, Base64.DEFAULT)
                resultString = String(data, charset("UTF-8"))
            } else
                resultString = result.toString()
            val obj = JSONObject(resultString)
            // status is compared as text, so a numeric 1 in the JSON also matches through
            // optString.
            if (obj.optString("status") == "1") {
                if (code == codeGetGallery) {
                    val dataArray = obj.optJSONArray("data")
                    // Gallery images fill slots from 1; slot 0 is the profile image
                    for (i in 0 until dataArray.length()) {
                        val obj = dataArray.optJSONObject(i)
                        // i.inc() shifts the index by one: array entries 0, 1 and 2 become slots
                        // 1, 2 and 3.
                        imageBitmapList.put(
                            i.inc(),
                            MyImageBean(
                                obj.optString("id"), obj.optString("file")
                            )
                        )
                    }
                    // getSetImages then loads the URLs of slots 1 to 3 into image2 to image4.
                    getSetImages()
                } else if (code == codeSubmit) {
                    val bundle = Bundle()
                    bundle.putString(
                        ScreenNamesAndEvent.get.onSuccessfullSignUp3,
                        ScreenNamesAndEvent.get.onSuccessfullSignUp3
                    )
                    VipFirebaseAnalytics.getInstance().eventLog(
                        activity, bundle, ScreenNamesAndEvent.get.onSuccessfullSignUp3
                    )
                    // The returned id, email and is_confirm rebuild the session, and profile_img
                    // replaces the session image.
                    val dataObj = obj.getJSONObject("data")
                    sessionMngmnt?.createSessionStep1(
                        dataObj.optInt("id").toString(),
                        dataObj.optString("email"), dataObj.optString("is_confirm")
                    )
                    sessionMngmnt?.userImage = (dataObj.optString("profile_img"))
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it
                    // clears the whole back stack before SignUpStep3Fragment replaces the
                    // container.
                    activity?.supportFragmentManager?.popBackStack(null, 1)
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.container, SignUpStep3Fragment())?.commit()
                }
            } else {
                // Any other status shows the server's message, for the gallery fetch and the
                // confirm call alike.
                CustomToasts.get().warningToastShort(
                    activity,
                    obj.optString("message")
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance() = UploadPhotosFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onError(
        error: String?,
        error1: String?,
        error2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
    }

    /**
     * A slot missing from the map passes a null URL to Glide. Loading happens only while an
     * activity is attached.
     */
    private fun getSetImages() {
        if (activity != null) {
            try {
                Glide.with(activity!!)
                    .load(imageBitmapList.get(1)?.url)
                    .into(requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image2))
                Glide.with(activity!!)
                    .load(imageBitmapList.get(2)?.url)
                    .into(requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image3))
                Glide.with(activity!!)
                    .load(imageBitmapList.get(3)?.url)
                    .into(requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image4))
            } catch (e: Exception) {
            }
        }
    }

    override fun onVolleyMultipartResult(
        result: String?,
        resultError: String?,
        error1: String?,
        error2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        // Progress is dismissed first, whatever the outcome.
        CustomProgress.get().disMissProgress()
        // A null result means the request failed, and resultError is shown as the toast.
        if (result == null) {
            CustomToasts.get().errorToastShort(activity, resultError)
        } else {

            try {
                var resultString = ""
                Log.d("Base64.decode", result)
                // Every slot code from -1 to 3 is Base64-decoded; these are the only codes this
                // class passes to executeRequest2.
                if (requestCode == 0 || requestCode == -1 || requestCode == 1 || requestCode == 2 || requestCode == 3) {
                    val data: ByteArray = Base64.decode(result, Base64.DEFAULT)
                    resultString = String(data, charset("UTF-8"))
                } else {
                    resultString = result.toString()
                }
                val obj = JSONObject(resultString)
                // Status is read as an int here. A status other than 1 leaves the map and views
                // unchanged and shows nothing.
                if (obj.optInt("status") == 1) {
                    // Slot 0 updates the session image and stores profile_img as its URL. Slot -1
                    // updates only the session. Slots 1 to 3 store the new gallery id and file,
                    // and later uploads to the same slot send that id back.
                    if (requestCode == 0) {
                        val jsonObject = obj.getJSONObject("data")
                        sessionMngmnt?.userImage = (jsonObject.optString("profile_img"))
                        imageBitmapList.put(
                            0, MyImageBean(
                                jsonObject.optString("id"),
                                jsonObject.optString("profile_img")
                            )
                        )
                    } else if (requestCode == -1) {
                        val jsonObject = obj.getJSONObject("data")
                        sessionMngmnt?.userImage = (jsonObject.optString("profile_img"))
                    } else {
                        val jsonObject = obj.getJSONObject("data")
                        imageBitmapList.put(
                            requestCode,
                            MyImageBean(jsonObject.optString("id"), jsonObject.optString("file"))
                        )
                    }
                    setImages(requestCode)
                }
            } catch (e: JSONException) {
                e.stackTrace
                // A JSON parse failure shows the generic error toast.
                CustomToasts.get().errorToastShort(activity, activity?.getString(R.string.something_went_wrong))
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cached bitmaps from setImages are reapplied on resume for slots 1 to 3; slot 0 and the
        // single profile picture are not restored here.
        if (imageBitmapList[1]?.bitmap != null) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image2)
                .setImageBitmap(imageBitmapList[1]?.bitmap)
        }
        if (imageBitmapList[2]?.bitmap != null) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image3)
                .setImageBitmap(imageBitmapList[2]?.bitmap)
        }
        if (imageBitmapList[3]?.bitmap != null) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image4)
                .setImageBitmap(imageBitmapList[3]?.bitmap)
        }
    }

    /**
     * Shows selectedUri in the uploaded slot's view, then reads the view's drawable back as a
     * BitmapDrawable and caches its bitmap on that slot's bean for onResume. The bean exists
     * because onVolleyMultipartResult put it just before. Event suffixes are one higher than the
     * slot, so slot 2 logs "3", and slot -1 logs "Profile".
     */
    private fun setImages(requestCode: Int) {
        if (requestCode == 0) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image1).setImageURI(selectedUri)
            val bitmap = (requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image1).drawable as BitmapDrawable).bitmap
            imageBitmapList.get(requestCode)?.bitmap = (bitmap)
            logEvent("1")
        } else if (requestCode == 1) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image2).setImageURI(selectedUri)
            val bitmap = (requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image2).drawable as BitmapDrawable).bitmap
            imageBitmapList.get(requestCode)?.bitmap = (bitmap)
            logEvent("2")
        } else if (requestCode == 2) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image3).setImageURI(selectedUri)
            val bitmap = (requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image3).drawable as BitmapDrawable).bitmap
            imageBitmapList.get(requestCode)?.bitmap = (bitmap)
            logEvent("3")
        } else if (requestCode == 3) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image4).setImageURI(selectedUri)
            val bitmap = (requireView()!!.findViewById<RoundRectCornerImageView>(R.id.image4).drawable as BitmapDrawable).bitmap
            imageBitmapList.get(requestCode)?.bitmap = (bitmap)
            logEvent("4")
        } else if (requestCode == -1) {
            requireView()!!.findViewById<RoundRectCornerImageView>(R.id.profilePicture).setImageURI(selectedUri)
            logEvent("Profile")
        }
    }

    /**
     * Logs one analytics event whose only bundle value is the event name, a space and the step;
     * for example, slot 3 gives the name followed by " 4".
     */
    private fun logEvent(step: String) {
        val bundle = Bundle()
        bundle.putString(
            ScreenNamesAndEvent.get.onUploadingProfilePhotoSignUp,
            "${ScreenNamesAndEvent.get.onUploadingProfilePhotoSignUp} $step"
        )
        VipFirebaseAnalytics.getInstance().eventLog(
            activity, bundle, ScreenNamesAndEvent.get.onUploadingProfilePhotoSignUp
        )
    }

}
