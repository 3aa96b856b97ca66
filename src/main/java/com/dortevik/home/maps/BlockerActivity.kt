/*
 * Lets the user create a flag on the map. They pick one of three categories, enter a name and a
 * description, confirm a location and attach up to three cropped photos. The starting location
 * comes from reverse-geocoding the session's coordinates into a BlockerBean. The map picker result
 * can replace it, and the submit step fills it with the form values. Submitting first posts the
 * flag with codeAddBlock; on success the server's id is stored and the photos are uploaded one
 * multipart request at a time, each reply starting the next, until the filled bean is returned to
 * the caller as the "location" extra and the screen finishes.
 */
package com.dortevik.home.maps

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.chat.utils.DateFormatUtils
import com.dortevik.chat.utils.ManagePermission
import com.dortevik.croperino.Croperino
import com.dortevik.croperino.CroperinoConfig
import com.dortevik.croperino.CroperinoFileUtil
import com.dortevik.feeds.addFeeds.GetImagesAdapter
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.ScreenNamesAndEvent

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_blocker.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Here user can add block/flag activity
 */

@Suppress("DEPRECATION")
class BlockerActivity : SocketBaseActivity(),
    VolleyCustomMultipartRquest.ServiceResultListener,
    VolleyCustomRequest.ServiceResultListener,
    GetImagesAdapter.OnImageRemove {

    /**
     * Counts chooser launches from the permission callback. It is only ever incremented, so after
     * the first grant that callback never opens the chooser again for this activity instance.
     */
    var count: Int = 0
    /**
     * Request code handed to ManagePermission. It stays 0, and onRequestPermissionsResult does not
     * look at the code; it re-checks both permissions instead.
     */
    private var PERMISSION_REQUEST: Int = 0
    /**
     * Request codes passed to the two services and matched in their callbacks to tell the flag
     * post apart from an image upload.
     */
    private val codeAddBlock = 1
    private val codeUploadImages = 2
    /**
     * Request code for the map picker. It does not collide with the 1, 3 and 33 codes handled for
     * image capture in onActivityResult.
     */
    private val LOCATION_REQUEST_CODE = 900
    private var adapter: GetImagesAdapter? = null

    /**
     * The single flag being built. The geocoder sets it, the map picker result replaces it,
     * addBlockerApi fills it and the server id is added before it is returned. It is null until
     * one of those runs.
     */
    private var location: BlockerBean? = null
    /**
     * Picked photos, newest first because each one is inserted at index 0. The adapter shows this
     * same list, and the upload loop drains it from the front.
     */
    private val imageList = ArrayList<Uri>()
    /**
     * Once imageList holds this many entries, the add button is hidden.
     */
    private val photoLimit = 3

    /**
     * Selected category as sent to the server: "1", "2" or "3" from the three tiles. "0" means
     * none is chosen and blocks submission.
     */
    private var categoryID = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocker)
        initUI()
        AppUtils().hideKeyBoard(this@BlockerActivity)

        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.getADD_FLAG_SCREEN(), "")
    }

    private fun initUI() {
        backButton.setOnClickListener { finish() }
        locationText.setOnClickListener {
            val intent = Intent(this, SelectLocationMapActivity::class.java)
            intent.putExtra("countryName", location?.getCountry())
            Log.d("Countyr name", location?.getCountry())
            startActivityForResult(intent, LOCATION_REQUEST_CODE)
        }
        create.setOnClickListener {
            checkIsValid()
        }

        // Requires the session to hold a latitude and longitude that parse as doubles. The lookup
        // runs on this thread before the rest of the UI is wired.
        setAddressGeoCoder(
            sessionMngmnt?.getLat()!!.toDouble(),
            sessionMngmnt?.getLng()!!.toDouble()
        )

        setImageAdapter()

        addImage.setOnClickListener {
            // Both storage read and camera must be granted before the chooser opens. Otherwise
            // they are requested, and onRequestPermissionsResult opens the chooser once both are
            // granted.
            if (EasyPermission.getInstance()
                    .checkPermission(this@BlockerActivity, "android.permission.READ_EXTERNAL_STORAGE") &&
                EasyPermission.getInstance().checkPermission(this@BlockerActivity, "android.permission.CAMERA")
            ) {
                showImageDialog()
            } else {
                ManagePermission.permissionRequest(
                    this@BlockerActivity,
                    arrayOf(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"
                    ),
                    PERMISSION_REQUEST
                )
            }
        }

        // Clears the street the geocoder may just have written, so the field starts empty even
        // though location is set. checkIsValid then sends the user to the map picker until they
        // choose a place.
        this.locationText.text = ""
        // Required fields are marked with a trailing asterisk in their hints.
        this.blockName.hint = getString(R.string.block_name) + "*"
        this.blockDescription.hint = getString(R.string.block_description) + "*"
        this.locationText.hint = getString(R.string.input_location) + "*"

        // Each tile click marks itself selected and the other two unselected (background, text
        // color and radio icon). This way exactly one category shows as chosen and categoryID
        // matches it.
        police.setOnClickListener {
            police.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray_selected)
            ambulance.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray)
            accident.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray)

            txt_police.setTextColor(resources.getColor(R.color.black))
            txt_ambulance.setTextColor(resources.getColor(R.color.grey_dark))
            txt_accident.setTextColor(resources.getColor(R.color.grey_dark))

            selectIcon_police.setImageResource(R.drawable.circle_select)
            selectIcon_ambulance.setImageResource(R.drawable.circle_unselect)
            selectIcon_accident.setImageResource(R.drawable.circle_unselect)
            categoryID = "1"
            Log.d("CATEGORYDIALOG", categoryID)
        }
        ambulance.setOnClickListener {
            police.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray)
            ambulance.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray_selected)
            accident.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray)


            txt_police.setTextColor(resources.getColor(R.color.grey_dark))
            txt_ambulance.setTextColor(resources.getColor(R.color.black))
            txt_accident.setTextColor(resources.getColor(R.color.grey_dark))

            selectIcon_police.setImageResource(R.drawable.circle_unselect)
            selectIcon_ambulance.setImageResource(R.drawable.circle_select)
            selectIcon_accident.setImageResource(R.drawable.circle_unselect)
            categoryID = "2"
            Log.d("CATEGORYDIALOG", categoryID)
        }
        accident.setOnClickListener {
            police.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray)
            ambulance.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray)
            accident.background = ContextCompat.getDrawable(this, R.drawable.transparent_round_bg_gray_selected)

            txt_police.setTextColor(resources.getColor(R.color.grey_dark))
            txt_ambulance.setTextColor(resources.getColor(R.color.grey_dark))
            txt_accident.setTextColor(resources.getColor(R.color.black))

            selectIcon_police.setImageResource(R.drawable.circle_unselect)
            selectIcon_ambulance.setImageResource(R.drawable.circle_unselect)
            selectIcon_accident.setImageResource(R.drawable.circle_select)

            categoryID = "3"
            Log.d("CATEGORYDIALOG", categoryID)
        }
    }


    /**
     * This helps in initializing all the parameters required for open chooser
     * Like source path, destination path and destination type name
     * And launches the chooser which lists down all apps in which user
     * Can select image
     */
    private fun showImageDialog() {
        // The config is built with a timestamped name such as IMG_<millis>.jpg and the picture
        // folders. After that the directory is set up and the temp file used by the crop steps is
        // resolved.
        CroperinoConfig(
            "IMG_" + System.currentTimeMillis() + ".jpg",
            "/DorteVik/Pictures",
            "/sdcard/DorteVik/Pictures"
        );
        CroperinoFileUtil.verifyStoragePermissions(this)
        CroperinoFileUtil.setupDirectory(this)
        val path = CroperinoFileUtil.getTempFile().absolutePath

        prepareChooser()
    }

    /**
     * Shows the chooser for picking an image from camera or gallery
     */
    private fun prepareChooser() {
        Croperino.prepareChooser(
            this, "" + getString(R.string.select_source_to_select_image), resources.getColor(R.color.white),
            getString(R.string.camera),
            getString(R.string.gallery),
            getString(R.string.cancel)

        );
    }

    /**
     * Sets up adapter.
     */
    private fun setImageAdapter() {
        // Photos scroll in one horizontal row. The adapter gets this activity as its removal
        // listener, so onRemove runs after a photo is removed.
        val horizontalLayoutManagaer =
            LinearLayoutManager(this@BlockerActivity, LinearLayoutManager.HORIZONTAL, false)
        addImageRecycler?.layoutManager = horizontalLayoutManagaer
        adapter = GetImagesAdapter(this@BlockerActivity, imageList, this)
        addImageRecycler?.adapter = adapter
    }

    /**
     * Remove Image OnClick
     */
    override fun onRemove() {
        // Re-shows addImage if it was hidden when the list reached photoLimit.
        if (addImage.visibility == View.GONE) {
            addImage.visibility = View.VISIBLE
        }
        canPost()
        Log.d("IMAGELISTSIZE - ", "" + imageList.size)
    }

    private fun setAddressGeoCoder(LATITUDE: Double, LONGITUDE: Double) {
        val geocoder: Geocoder
        val addresses: List<Address>
        geocoder = Geocoder(this, Locale.getDefault())
        try {

            // Asks for at most one result. An empty list makes addresses[0] throw, and the catch
            // below then leaves the location field empty while location stays a new bean with no
            // fields set.
            addresses = geocoder.getFromLocation(
                LATITUDE,
                LONGITUDE,
                1
            )

            location = BlockerBean()
            location?.setCity(addresses[0].locality)
            location?.setState(addresses[0].adminArea)
            location?.setCountry(addresses[0].countryName)
            // The street is built from featureName, then subLocality and locality when present.
            // For example, "12", "Downtown" and "Springfield" give "12 Downtown Springfield".
            var address = addresses[0].featureName ?: ""
            if (addresses[0].subLocality != null)
                address += " " + addresses[0].subLocality

            if (addresses[0].locality != null)
                address += " " + addresses[0].locality

            // Strips every occurrence of the substring "null" from the built street.
            address = removeWords(address, "null")
            location?.setStreet(address)
            location?.setLatitude(addresses[0].latitude.toString())
            location?.setLongitude(addresses[0].longitude.toString())
            this.locationText?.setText(location?.getStreet())

        } catch (e: Exception) {
            this.locationText?.setText("")
            e.printStackTrace()
        }
    }

    /**
     * Remove Non Needed Words
     */
    fun removeWords(word: String, remove: String): String {
        // Plain substring replacement, so it removes the text wherever it appears, not only as a
        // whole word.
        return word.replace(remove, "")
    }

    /**
     * Called on Permission result callback
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and grant array are not consulted. Both permissions are re-checked
        // directly, and count limits this path to one chooser launch.
        if (EasyPermission.getInstance().checkPermission(this@BlockerActivity, "android.permission.CAMERA") &&
            EasyPermission.getInstance().checkPermission(this@BlockerActivity, "android.permission.READ_EXTERNAL_STORAGE")
        ) {
            if (count <= 0) {
                count++
                showImageDialog()
            }
        }
    }

    /**
     * onActivityResult for capturing images.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The map picker returns a serialized BlockerBean under "location", which replaces the
        // geocoded one and shows its street.
        if (resultCode == Activity.RESULT_OK && requestCode == LOCATION_REQUEST_CODE) {

            location = data?.getSerializableExtra("location") as BlockerBean

            locationText.text = location?.getStreet()
        }

        // Image flow: code 1 crops the temp file as it is. Code 3 first hands the returned data to
        // newGalleryFile and then crops the temp file. Both crops use request code 33, whose
        // result delivers the cropped temp file.
        when (requestCode) {
            Croperino.REQUEST_CAMERA -> if (resultCode == Activity.RESULT_OK) {
                Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, true, 1, 1, R.color.colorPrimary, R.color.colorPrimary, 33)
            }

            Croperino.REQUEST_GALLERY -> if (resultCode == Activity.RESULT_OK) {
                CroperinoFileUtil.newGalleryFile(data, this)
                Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, true, 1, 1, R.color.colorPrimary, R.color.colorPrimary, 33)
            }

            33 -> if (resultCode == Activity.RESULT_OK) {
                val uri = Uri.fromFile(CroperinoFileUtil.getTempFile())

                // Inserted at the front, so the newest photo is shown first and uploaded first.
                // With photoLimit 3, the third photo hides the add button.
                imageList.add(0, uri)
                adapter?.notifyDataSetChanged()
                if (imageList.size >= photoLimit) {
                    addImage.visibility = View.GONE

                } else {
                    if (addImage.visibility == View.GONE) {
                        addImage.visibility = View.VISIBLE
                    }
                }
                canPost()
            }
        }
    }

    private fun canPost() {
        if (imageList.size > 0 && blockName.text?.isBlank() != true && blockDescription.text?.isBlank() != true) {

            create.setTextColor(ContextCompat.getColor(this@BlockerActivity, R.color.black_blocker))
        } else {
            create.setTextColor(ContextCompat.getColor(this@BlockerActivity, R.color.black_blocker))
        }
    }

    private fun checkIsValid() {
        // Checks run in order and only the first failing one acts: category, name, description,
        // location, then digits in the name and in the description. The form is posted only when
        // all of them pass.
        when {
            categoryID == "0" -> {
                CustomToasts.get().infoToastShort(this@BlockerActivity, getString(R.string.please_select_category_name))
            }
            "${blockName.text}".trim().isBlank() -> {
                CustomToasts.get().infoToastShort(this@BlockerActivity, getString(R.string.enter_block_name))
            }
            "${blockDescription.text}".trim().isBlank() -> {
                CustomToasts.get().infoToastShort(this@BlockerActivity, getString(R.string.enter_block_description))
            }
            // A missing location opens the map picker rather than showing a toast. Its result
            // lands in onActivityResult, and the user must tap create again.
            this.locationText.text.toString().trim().isBlank() || location == null -> {


                val intent = Intent(this, SelectLocationMapActivity::class.java)
                intent.putExtra("countryName", location?.getCountry())
                Log.d("Countyr name", location?.getCountry())
                startActivityForResult(intent, LOCATION_REQUEST_CODE)
            }
            // Any digit in the name rejects it with a dialog and a red outline. In this branch the
            // description outline is left as it is.
            isMobileNo("${blockName.text}") -> {
                showPhoneValidationDialog(1)
                blockName.background = resources.getDrawable(R.drawable.grey_round_solid_red_stroke)
            }

            // Reached only when the name has no digit, so the name's outline is reset before the
            // description is marked.
            isMobileNo("${blockDescription.text}") -> {
                blockName.background = resources.getDrawable(R.drawable.grey_round_solid)
                showPhoneValidationDialog(2)
                blockDescription.background = resources.getDrawable(R.drawable.grey_round_solid_red_stroke)
            }
            else -> {
                // All checks passed, so both outlines go back to normal before posting.
                blockName.background = resources.getDrawable(R.drawable.grey_round_solid)
                blockDescription.background = resources.getDrawable(R.drawable.grey_round_solid)
                addBlockerApi()
            }
        }

    }

    /**
     * Returns true when the text contains at least one digit anywhere. For example, "Route 5"
     * matches, just as a full phone number does.
     */
    fun isMobileNo(str: String): Boolean {
        return Pattern.compile("\\d").matcher(str).find()
    }

    /**
     * A value of 1 names the block name field in the message; any other value names the
     * description. The OK button only closes the dialog.
     */
    fun showPhoneValidationDialog(value: Int) {
        val ok = resources.getString(R.string.ok)

        val alertDialogBuilder = AlertDialog.Builder(this@BlockerActivity)

        if (value == 1) {
            alertDialogBuilder.setMessage(resources.getString(R.string.not_allowed_to_enter_phone_number) + " " + resources.getString(R.string.block_name))
        } else {
            alertDialogBuilder.setMessage(
                resources.getString(R.string.not_allowed_to_enter_phone_number) + " " + resources.getString(
                    R.string.block_description
                )
            )
        }

        alertDialogBuilder.setPositiveButton(ok) { _, _ ->

        }

        alertDialogBuilder.show()
    }

    /**
     * This helps in calling "addBlock" api
     * Pass required parameters as params
     */
    private fun addBlockerApi() {
        // Form values go into the bean now, so the same object can be returned to the caller after
        // the server replies.
        location?.setName("${blockName.text}".trim())
        location?.setDescription("${blockDescription.text}".trim())
        location?.setIsDeletable("1")
        location?.setFlagCategory(categoryID)


        val currentDate = Date()
        // The timestamp is formatted with the default locale and passed through
        // getFormattedDateFeedTime. If that throws, createdDate is left as it was and the post
        // still goes ahead.
        val finalDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate)
        try {
            val finalString = finalDate.let { appUtils.getFormattedDateFeedTime(it) }
            location?.setCreatedDate(finalString)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The offline check comes after the bean is filled, so an offline attempt still leaves the
        // form values in location.
        if (!networkStatus?.isOnline(this@BlockerActivity)!!) {
            Log.d("NOINTERNETCONNECTION", "BlockerActivity")
            CustomToasts.get().errorToastShort(this@BlockerActivity, getString(R.string.no_internet))
            return
        }
        val request = VolleyCustomRequest(this@BlockerActivity)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.addBlockUrl)
        request.setServiceResultListener(this@BlockerActivity)
        val params = HashMap<String, String>()
        params["user_id"] = "${sessionMngmnt?.getUserId()}"
        // Title and description are URL-encoded as UTF-8. The address and other location fields
        // are sent as the bean holds them.
        params["title"] = URLEncoder.encode("${blockName.text}".trim(), "UTF-8")
        params["description"] = URLEncoder.encode("${blockDescription.text}".trim(), "UTF-8")
        params["address"] = "${location?.getStreet()}"
        params["latitude"] = "${location?.getLatitude()}"
        params["longitude"] = "${location?.getLongitude()}"
        params["country"] = "${location?.getCountry()}"
        params["state"] = "${location?.getState()}"
        params["city"] = "${location?.getCity()}"
        params["categories"] = "${categoryID}"

        request.setParams(params)
        // The reply arrives in onResult with codeAddBlock.
        request.executeRequest(codeAddBlock, true)
    }

    /**
     * Callback for GET/POST request from service
     * This helps in receiving response from server
     * Check for status code and display error and success messages
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val `object` = JSONObject(resultResponse)
            // Only status 1 counts as success. Any other status shows the server's message and
            // keeps the screen open.
            if (`object`.optInt("status") == 1) {
                if (requestCode == codeAddBlock) {
                    Log.d("BLOCKLOCATION-  ", resultResponse)
                    location?.setId(`object`.optString("id"))
                    // start_time is converted from "yyyy-MM-dd HH:mm:ss" to the "dd MMM yyyy |
                    // hh:mm a" display pattern through convertDateAccordingToTimezone.
                    location?.setStartDate(
                        DateFormatUtils.convertDateAccordingToTimezone(
                            "yyyy-MM-dd HH:mm:ss",
                            "dd MMM yyyy | hh:mm a",
                            `object`.optString("start_time")!!
                        )
                    )
                    // With no photos, the flag is finished right away and logged to analytics.
                    // Otherwise the bean is returned only after the upload loop empties imageList.
                    if (imageList.size == 0) {
                        val mFirebaseAnalytics = Bundle()
                        mFirebaseAnalytics.putString(
                            ScreenNamesAndEvent.get.getOnSuccessfullAddedFlagsonMap(),
                            ScreenNamesAndEvent.get.getOnSuccessfullAddedFlagsonMap()
                        )
                        VipFirebaseAnalytics.getInstance().eventLog(
                            this,
                            mFirebaseAnalytics, ScreenNamesAndEvent.get.getOnSuccessfullAddedFlagsonMap()
                        )
                        val intent = Intent()
                        intent.putExtra("location", location as java.io.Serializable?)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else
                        updateImages()
                }
            } else {
                CustomToasts.get().warningToastShort(this@BlockerActivity, `object`.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
        }
    }

    /**
     * Uploads the first pending location image
     */
    private fun updateImages() {
        this.let {
            if (networkStatus?.isOnline(this@BlockerActivity) == true) {
                CustomProgress.get().showProgress(this@BlockerActivity, false)
                val rquest = VolleyCustomMultipartRquest(this@BlockerActivity)
                rquest.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.saveblockgallery)

                // Always sends the front photo. The success callback removes it and calls this
                // again, so three photos make three requests in sequence, newest first.
                rquest.setFile("location_gallery", System.currentTimeMillis().toString() + ".jpg", imageList.get(0))
                rquest.setServiceResultListener(this@BlockerActivity)

                val params = HashMap<String, String>()
                val userId: String = sessionMngmnt?.getUserId() ?: ""

                params["user_id"] = userId
                // Ties the photo to the flag id stored from the add reply, so this must run only
                // after onResult has set it.
                params["id"] = "${location?.getId()}"

                rquest.setParams(params)
                rquest.executeRequest2(codeUploadImages)

            } else {
                Log.d("NOINTERNETCONNECTION", "BlockerActivity2")
                CustomToasts.get().errorToastShort(this@BlockerActivity, getString(R.string.no_internet))
            }
        }
    }

    /**
     * Callback for multipart request from service
     * This helps in receiving response from server
     * Check for status code and display error and success messages
     */
    override fun onVolleyMultipartResult(
        resultResponse: String?,
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        try {
            val `object` = JSONObject(resultResponse)
            if (`object`.optInt("status") == 1) {
                if (requestCode == codeUploadImages) {
                    Log.d("BLOCKLOCATION-  ", resultResponse)
                    // Drops the photo that was just uploaded. When the list is empty, the bean
                    // goes back to the caller and the screen closes. A status other than 1 shows
                    // the message and stops the loop with the remaining photos still queued.
                    if (imageList.size > 0)
                        imageList.removeAt(0)
                    if (imageList.size >= 1) {
                        updateImages()
                    }else{
                        val intent = Intent()
                        intent.putExtra("location", location as java.io.Serializable?)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            } else {
                CustomToasts.get().warningToastShort(this@BlockerActivity, `object`.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
        }
    }

    /**
     * Request errors are shown to the user here
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        CustomToasts.get().errorToastShort(this@BlockerActivity, errormessage1 ?: errorResponse ?: getString(R.string.no_internet))
    }

    /**
     * Socket results are not acted on by this screen.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {

    }
}
