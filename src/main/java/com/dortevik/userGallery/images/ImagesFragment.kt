/*
 * Shows one user's gallery images in a three-column grid, fetches them from the server, and lets
 * the user pick, crop and upload a new image. Loading runs from initUI through getGalleryImages,
 * and the POST reply arrives in onResult, which fills the list. Uploading runs from uploadImages()
 * through the permission check, the Croperino chooser and onActivityResult, then to the multipart
 * request, whose reply in onVolleyMultipartResult adds one image. Both paths write into the shared
 * imagesList.list, which the adapter reads directly, and both finish with otherActions to update
 * the empty view and the tab count.
 */
package com.dortevik.userGallery.images

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kaopiz.kprogresshud.KProgressHUD
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.croperino.Croperino
import com.dortevik.croperino.CroperinoConfig
import com.dortevik.croperino.CroperinoFileUtil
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

import kotlinx.android.synthetic.main.fragment_images.*

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

class ImagesFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener, VolleyCustomMultipartRquest.ServiceResultListener {


    /**
     * A Kotlin object has a single instance, so this list is shared by every ImagesFragment and
     * outlives any one fragment. The adapter is given this same list, so each change must be
     * followed by notifyDataSetChanged.
     */
    object imagesList {
        val list: ArrayList<MyImageBean> = ArrayList()
    }

    private var progressDialog: KProgressHUD? = null

    /**
     * Request codes passed to executeRequest and echoed back to onResult, which parses the image
     * array only for codeGetGallery.
     */
    private val codeGetGallery = 1
    private val codeUploadImageGallery = 2
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission reply.
     */
    private val PERMISSION_REQUEST = 1352
    private var pageNo = 0
    private var is_loading: Boolean = false
    /**
     * Stays true only until the first onResume, so that resume does not redraw before initUI's
     * request has answered.
     */
    private var firstTimeFlag = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initUI()

        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.GALLERY_IMAGES_SCREEN, "")
    }

    /**
     * The cancellable argument is not read; the shared progress is always shown as
     * non-cancellable, and any exception while showing it is printed and swallowed.
     */
    fun showProgress(cancellable: Boolean?) {
        try {
            CustomProgress.get().showProgress(activity, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun disMissProgress() {
        CustomProgress.get().disMissProgress()
    }

    private fun initUI() {
        // The shared list may still hold images from an earlier fragment instance, so it is
        // emptied before the adapter is attached.
        imagesList.list.clear()
        val manager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        imagesRecycler?.layoutManager = manager
        val adapter = ImagesAdapter(activity, imagesList.list, GalleryActivity.user.userId)
        imagesRecycler?.adapter = adapter

        imagesRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                // Worked example: with 30 items and the last fully visible position at 28, 30 <=
                // 28 + 2 holds, so is_loading is set once and stays set.
                val lastVisibleItemPosition =
                    layoutManager.findLastCompletelyVisibleItemPosition()
                if (layoutManager.itemCount <= lastVisibleItemPosition + 2) {
                    if (!is_loading) {
                        is_loading = true
                    }
                }
            }
        })

        // Setting isRefreshing here is what tells onResult to clear the list before adding the
        // reply, so a refresh replaces the images instead of appending duplicates.
        swipeRefreshLayout.setOnRefreshListener {
            //on refresh
            pageNo = 0
            swipeRefreshLayout.isRefreshing = true
            getGalleryImages()
        }

        getGalleryImages()
    }

    private fun getGalleryImages() {
        val status = networkStatus
        if (status != null && status.isOnline(activity)) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getUserGalleryUrl)
            val params: HashMap<String, String> = HashMap()
            params["user_id"] = GalleryActivity.user.userId
            // If sessionMngmnt is null, the safe call yields null and toString() sends the text
            // "null" as own_user_id.
            val sessionMgmt = sessionMngmnt
            params["own_user_id"] = sessionMgmt?.userId.toString()
            params["type"] = "1"
            params["is_paid"] = "1"
            request.setParams(params)
            request.setServiceResultListener(this)
            request.executeRequest(codeGetGallery, false)


        } else {
            // No request is sent while offline, so no reply will arrive; the refresh spinner is
            // stopped here instead.
            swipeRefreshLayout?.isRefreshing = false
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Public entry point for uploading. It opens the chooser at once if storage read is already
     * granted; otherwise, on API 23 and above, it asks for the permission and continues in
     * onRequestPermissionsResult.
     */
    fun uploadImages() {
        if (EasyPermission.getInstance()
                .checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            showImageDialog()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_REQUEST
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only one permission is requested, so only the first result is checked. An empty
            // array, which Android delivers when the request is interrupted, shows nothing.
            PERMISSION_REQUEST -> if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageDialog()
            }
        }
    }

    private fun showImageDialog() {
        try {
            // Configures Croperino with a timestamped file name and the target folders, then
            // prepares the directory before the chooser opens; any failure is printed and the
            // chooser is not shown.
            CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/DorteVik/Pictures", "/sdcard/DorteVik/Pictures")
            CroperinoFileUtil.verifyStoragePermissions(activity)
            CroperinoFileUtil.setupDirectory(activity)
            prepareChooser()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun prepareChooser() {
        Croperino.prepareChooser(
            activity,
            getString(R.string.select_source_to_select_image),
            resources.getColor(R.color.white),
            getString(R.string.camera),
            getString(R.string.gallery),
            getString(R.string.cancel)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            when (requestCode) {
                // photo taken with the camera
                Croperino.REQUEST_CAMERA -> if (resultCode == Activity.RESULT_OK) {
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
                Croperino.REQUEST_GALLERY -> if (resultCode == Activity.RESULT_OK) {
                    //getting result from gallery
                    CroperinoFileUtil.newGalleryFile(
                        data,
                        activity
                    )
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
                // cropped image ready for upload
                55 -> if (resultCode == Activity.RESULT_OK) {
                    // At this point the temp file holds the cropped image, so it is what gets
                    // uploaded.
                    val imageUri = Uri.fromFile(CroperinoFileUtil.getTempFile())
                    uploadImages(imageUri)
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Private overload that takes the cropped image's Uri. The progress indicator is shown after
     * the request is queued and is dismissed in onVolleyMultipartResult.
     */
    private fun uploadImages(imageUri: Uri) {
        val status = networkStatus
        if (status != null && status.isOnline(activity)) {
            val request = VolleyCustomMultipartRquest(activity)
            request.setMethodAndUrl(
                VolleyCustomMultipartRquest.POST,
                ApiUrls.get.uploadToGallery
            )
            request.setFile(
                "user_gallery",
                "" + SystemClock.currentThreadTimeMillis() + ".jpeg",
                imageUri
            )
            request.setServiceResultListener(this)
            val hashMap = HashMap<String, String>()
            // user_id is sent in the form returned by AppUtils.encodeString; if that returns null,
            // the field is left out entirely.
            AppUtils().encodeString(GalleryActivity.user.userId)?.let {
                hashMap["user_id"] = it
            }
            hashMap["type"] = "1"
            hashMap["is_paid"] = "1"

            request.setParams(hashMap)
            request.executeRequest2(codeUploadImageGallery)
            showProgress(false)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }


    /**
     * The multipart reply is Base64 text; it is decoded and read as UTF-8 JSON. On status "1" the
     * single returned image is appended, and the progress indicator is dismissed on every path,
     * whether by finally or by the else branch.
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
                val result =
                    String(Base64.decode(resultResponse, Base64.DEFAULT), Charsets.UTF_8)
                val responseObject = JSONObject(result)

                if (responseObject.optString("status") == "1") {
                    val data = responseObject.optJSONObject("data")
                    imagesList.list.add(
                        MyImageBean(
                            data.optString(
                                "id"
                            ), data.optString("file"), data.optString("file_id"),
                            data.optString("total_liked"),
                            data.optString("is_liked")
                        )
                    )
                    imagesRecycler?.adapter?.notifyDataSetChanged()
                    // Updates the empty view and the tab title so that the count includes the new
                    // image.
                    otherActions()
                } else {
                    CustomToasts.get()
                        .warningToastShort(activity, responseObject.optString("message"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                disMissProgress()
            }
        } else {
            disMissProgress()
        }
    }


    override fun onResult(resultResponse: String?, requestCode: Int) {
        // Replies can arrive after the fragment is detached; they are ignored then, because
        // otherActions casts the activity and getString needs a host.
        if (activity != null && isAdded) {
            try {
                val responseObject = JSONObject(resultResponse)

                if (responseObject.optString("status") == "1") {
                    if (swipeRefreshLayout?.isRefreshing == true) {
                        // The list is cleared only when a swipe refresh started this request, and
                        // this happens before requestCode is checked.
                        imagesList.list.clear()
                        swipeRefreshLayout?.isRefreshing = false
                    }
                    if (requestCode == codeGetGallery) {
                        val dataArr: JSONArray = responseObject.optJSONArray("data")
                        for (i in 0 until dataArr.length()) {
                            val data: JSONObject = dataArr.optJSONObject(i)
                            imagesList.list.add(
                                MyImageBean(
                                    data.optString("id"),
                                    data.optString("file"),
                                    data.optString("file_id"),
                                    data.optString("total_liked"),
                                    data.optString("is_liked")
                                )
                            )
                        }
                        otherActions()
                        imagesRecycler?.adapter?.notifyDataSetChanged()
                    }
                } else {
                    CustomToasts.get()
                        .warningToastShort(activity, responseObject.optString("message"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs after parse errors and non-success statuses too, so the spinner never stays
                // on.
                swipeRefreshLayout?.isRefreshing = false
            }

        }
    }

    /**
     * Hides the loading view, shows noData when the list is empty, and sets tab 0's title. For
     * example, with 3 images the title is the images string followed by "(3)". It requires the
     * host activity to be a GalleryActivity.
     */
    private fun otherActions() {
        progressLayout?.visibility = View.GONE

        if (imagesList.list!!.size == 0) {
            noData?.visibility = View.VISIBLE
        } else {
            noData?.visibility = View.GONE
        }

        (activity as GalleryActivity).updateTabTitle(
            0,
            getString(R.string.images) + "(" + imagesList.list!!.size + ")"
        )
    }

    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {

        // Only stops the refresh spinner; the list and views are left unchanged.
        if (activity != null && isAdded && swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = false
        }

    }

    /**
     * Reads the shared list, so the count reflects whatever any fragment instance has loaded into
     * it.
     */
    fun getImageCount(): Int {
        return imagesList.list.size
    }

    override fun onResume() {
        super.onResume()
        // On later resumes the shared list may have changed while this fragment was paused, so the
        // adapter, empty view and tab count are refreshed.
        if (firstTimeFlag.not()) {
            imagesRecycler?.adapter?.notifyDataSetChanged()
            otherActions()
        }
        firstTimeFlag = false
    }

}
