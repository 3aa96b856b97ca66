/*
 * Shows gallery images full screen in a swipeable pager, where the viewer can like or unlike the
 * current image and, in their own gallery, delete it. The "notification_cick" extra picks the
 * mode: "1" fetches one photo by file id into the local list, and any other value pages over the
 * shared ImagesFragment.imagesList.list. Every server call goes through VolleyCustomRequest with
 * this activity as the listener, and onResult tells the responses apart by request code. The
 * page-change listener keeps currentPosition up to date, and list-mode like/unlike and removal
 * read it as their index.
 */
package com.dortevik.userGallery

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.HomeActivity
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.me.myProfile.MyImageBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.userGallery.GalleryActivity.user
import com.dortevik.userGallery.GalleryFullScreenImagesAdapter.LikeUnlike
import com.dortevik.userGallery.images.ImagesFragment
import com.dortevik.userGallery.images.ImagesFragment.imagesList
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_full_screen_images.*

import org.json.JSONException
import org.json.JSONObject

class GalleryFullScreenImages : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, LikeUnlike {

    /**
     * Kept so that onResult can notify the adapter after a removal; it stays null until
     * callAdapter runs.
     */
    private var imagePagerAdapter: GalleryFullScreenImagesAdapter? = null

    /**
     * Request codes passed to executeRequest and matched in onResult; each must be distinct or
     * responses would be routed to the wrong branch.
     */
    private val codeRemoveImage = 1
    /**
     * Index of the visible page. It starts from the "position" extra, follows onPageSelected, and
     * is reset to 0 when a single photo is loaded.
     */
    private var currentPosition: Int = 0
    private var likeRequestCode = 4
    private var unlikeRequestCode = 3
    /**
     * Used as the request code for the single-photo fetch in getUserPhoto, not for a like.
     */
    private val likePhoto = 5
    var myImageBean: MyImageBean? = null
    private var userID = ""
    private var url = ""
    private var fileId = ""
    private var id_2 = ""

    /**
     * Only the value "1" selects single-photo mode; the default "0" or any other string uses the
     * shared list.
     */
    private var notificationick ="0"

    /**
     * Filled only in single-photo mode, with the photo returned by getUserPhoto.
     */
    val list = ArrayList<MyImageBean>()

    /**
     * Records the last index passed to likeUnlike.
     */
    private var pos = 0 ;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = (Color.BLACK)
        }
        // The layout must be set before initUI, because initUI reaches the synthetic views such as
        // imagesViewPager and removeImage.
        setContentView(R.layout.activity_full_screen_images)
        initUI()

        VipFirebaseAnalytics.getInstance().setScreenName(this@GalleryFullScreenImages,ScreenNamesAndEvent.get.GALLERY_FULL_IMAGEVIEW_SCREEN, "")

        // Clears any pending image-like notification once the image screen is open.
        RemovePush.removeNotification(this@GalleryFullScreenImages, NotificationUtils.IMAGE_LIKE)

            // This runs after initUI; single-photo mode keeps the GONE set there.
            if(!GalleryActivity.user.isMyGallery || notificationick == "1"){
                removeImage.visibility = View.GONE
            }else{
                removeImage.visibility = View.VISIBLE

            }


    }

    /**
     * Reads the launch extras, then binds the pager either to the shared list or to a photo loaded
     * later from the server. finish() only schedules closing, so the rest of the method still runs
     * when extras are missing.
     */
    private fun initUI() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.back)
        setTitle("")
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            currentPosition = extras.getInt("position")
            userID = extras.getString("userID")
            url = extras.getString("imageUrl")
            notificationick = extras.getString("notification_cick")
            fileId = extras.getString("file_id")

        } else {
            finish()
        }

        // The two checks exclude each other, so exactly one data source is used.
        if(notificationick == "1"){
            removeImage.visibility = View.GONE
            getUserPhoto()
        }

        if(notificationick != "1"){
            callAdapter(ImagesFragment.imagesList.list)
        }

        imagesViewPager.currentItem = currentPosition

        removeImage.setOnClickListener {
            removeConfirmation()
        }
    }

    /**
     * Asks the server for the photo with fileId, sending the session user id as both user_id and
     * own_user_id. The reply arrives in onResult under likePhoto.
     */
    private fun getUserPhoto() {

        try {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getUserPhoto)
            volleyCustomRequest.setServiceResultListener(this)
            val hashMap = HashMap<String, String>()
            hashMap["user_id"] = sessionMngmnt?.userId.toString()
            hashMap["file_id"] = fileId
            hashMap["own_user_id"] = sessionMngmnt?.userId.toString()
            volleyCustomRequest.setParams(hashMap)
            volleyCustomRequest.executeRequest(likePhoto, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Callback from the adapter. An item whose isLike is "1" gets unliked, and any other value
     * gets liked. In single-photo mode the index passed in is used against list; otherwise
     * currentPosition is used against the shared list and the argument is ignored.
     */
    override fun likeUnlike(positoin: Int) {

        pos = positoin


        if(notificationick =="1"){
            val item = list.get(positoin)
            if (item.isLike == "1"){
                unLikeImageApi(positoin)
            } else {
                likeImageApi(positoin)
            }
        }else{
            val item = imagesList.list.get(currentPosition)

            if (item.isLike == "1") {
                unLikeImageApi(currentPosition)
            } else {
                likeImageApi(currentPosition)
            }
        }
    }


    /**
     * Sends a like for the image at position. Offline, it only shows a toast and sends nothing.
     */
    private fun likeImageApi(position : Int) {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.likeImageURL)
            val hashmap = HashMap<String, String>()
            hashmap.put("user_id", sessionMngmnt?.userId.toString())


            // In single-photo mode the ids come from the extras, so friend_id is userID and
            // media_id is fileId.
            if(notificationick =="1"){
                hashmap.put("friend_id", userID)
                hashmap.put("is_own", "1")
                hashmap.put("media_id", fileId)
            }else{
                // When the viewer is not the gallery owner, is_own is "0"; otherwise it is "1". In
                // both cases friend_id is the gallery owner and media_id is the item's fileId.
                if (GalleryActivity.user.userId != sessionMngmnt?.userId) {
                    hashmap.put("is_own", "0")
                    hashmap.put("friend_id", GalleryActivity.user.userId)
                    val item = imagesList.list.get(position)
                    hashmap.put("media_id", item.fileId)
                } else {
                    hashmap.put("friend_id", GalleryActivity.user.userId)
                    hashmap.put("is_own", "1")
                    val item = imagesList.list.get(position)
                    hashmap.put("media_id", item.fileId)
                }
            }



            volleyCustomRequest.setParams(hashmap)
            volleyCustomRequest.setServiceResultListener(this)

            // The response is only read for its status; no local like state or count is changed
            // here.
            volleyCustomRequest.executeRequest(likeRequestCode, false)
        } else {
            CustomToasts.get().errorToastShort(this, this?.getString(R.string.no_internet))
            Log.d("NOINTERNETCONNECTION", "GalleryFullScreenImage")
        }
    }


    /**
     * Mirrors likeImageApi with the unlike URL, sending the same friend_id and is_own values.
     */
    private fun unLikeImageApi(position : Int) {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.unlikeImageURL)
            val hashmap = HashMap<String, String>()
            hashmap.put("user_id", sessionMngmnt?.userId.toString())

            if(notificationick =="1"){
                hashmap.put("friend_id", userID)
                hashmap.put("is_own", "1")
                hashmap.put("media_id", fileId)
            }else{
                if (GalleryActivity.user.userId != sessionMngmnt?.userId) {
                    hashmap.put("is_own", "0")
                    hashmap.put("friend_id", GalleryActivity.user.userId)
                    val item = imagesList.list.get(position)
                    hashmap.put("media_id", item.fileId)
                } else {
                    hashmap.put("friend_id", GalleryActivity.user.userId)
                    hashmap.put("is_own", "1")
                    val item = imagesList.list.get(position)
                    hashmap.put("media_id", item.fileId)
                }
            }



            volleyCustomRequest.setParams(hashmap)
            volleyCustomRequest.setServiceResultListener(this)

            volleyCustomRequest.executeRequest(unlikeRequestCode, false)
        } else {
            CustomToasts.get().errorToastShort(this, this?.getString(R.string.no_internet))
        }
    }

    /**
     * Only the Yes button starts the removal; Cancel just closes the dialog.
     */
    private fun removeConfirmation() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.remove_question))
        builder.setMessage(getString(R.string.remove_this_image))
        builder.setPositiveButton(getString(R.string.yes)) { di, whichButton ->
            removeImageApi();
            di.dismiss()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { di, whichButton ->
            di.dismiss()
        }
        builder.show()
    }

    /**
     * Removes the image at currentPosition in the shared list, sending the gallery owner's id and
     * the item's id.
     */
    private fun removeImageApi() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.removeUserGalleryUrl)
            val hashmap = HashMap<String, String>()
            hashmap.put("user_id", GalleryActivity.user.userId)
            hashmap.put("id", imagesList.list.get(currentPosition).id.toString())
            volleyCustomRequest.setParams(hashmap)
            volleyCustomRequest.setServiceResultListener(this)

            volleyCustomRequest.executeRequest(codeRemoveImage, true)
        } else {
            CustomToasts.get().errorToastShort(this, this?.getString(R.string.no_internet))
        }
    }

    /**
     * The toolbar home item closes the activity directly, without the task-root check in
     * onBackPressed.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Failed requests are ignored, so the user sees no message for them.
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

    /**
     * Dispatches by request code. Any JSON parse failure drops the whole response.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val json = JSONObject(resultResponse)
            if (requestCode == codeRemoveImage) {
                if (json.optInt("status") == 1) {
                    Toast.makeText(this, json.optString("message"), Toast.LENGTH_SHORT).show()
                    if (imagesViewPager != null) {
                        // The page view is removed first, then the list entry, then the adapter is
                        // notified and the indicator rebound, so the pager and the list shrink
                        // together.
                        imagesViewPager.removeView(imagesViewPager.findViewWithTag(currentPosition))

                    }


                    imagesList.list.removeAt(currentPosition)
                    if(imagePagerAdapter!=null) {
                        imagePagerAdapter!!.notifyDataSetChanged()
                    }
                    if(imagePagerAdapter!=null) {
                        imagePagerAdapter!!.getItemPosition("")
                    }
                    indicator.setViewPager(imagesViewPager)

                    // Once the last image is deleted there is nothing left to show, so the screen
                    // closes.
                    if(imagesList.list.size == 0){
                        finish();
                    }
                }else{
                    CustomToasts.get().warningToastShort(this, json.optString("message"))

                }
            } else if (requestCode == likeRequestCode) {
                json.optInt("status")
            } else if (requestCode == unlikeRequestCode) {
                json.optInt("status")
            }else if (requestCode == likePhoto) {

                // Status 1 builds one MyImageBean from the first element of "data" and binds it.
                // Status 2 shows a dialog whose OK closes the screen. Any other status does
                // nothing.
                try {

                    if (json.optInt("status") == 1) {
                        if (json.optJSONArray("data") != null) {
                            var jObj = json.optJSONArray("data")!!.optJSONObject(0)
                            myImageBean = MyImageBean()
                            // The local list shows the fetched photo at index 0.
                            currentPosition = 0
                            if (jObj.optString("file") != null) {
                                url = jObj.optString("file")
                                myImageBean?.url = url
                                myImageBean?.isLike = jObj.optString("is_liked")
                                myImageBean?.likeCount = jObj.optString("total_liked")

                                myImageBean?.let { list.add(it) }

                                callAdapter(list)
                            }
                        }
                    }else if (json.optInt("status") == 2) {
                        showDilog(this,this.getString(R.string.user_photo_deleted))
                    }

                } catch (e: Exception) {

                }

            }
        } catch (e: JSONException) {
            e.stackTrace
        }



    }

    /**
     * Socket results are ignored on this screen.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {}


    /**
     * Pressing OK closes the activity as well as the dialog.
     */
    fun showDilog(context: Context, message: String) {
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK") { dialogInterface, i -> finish() }
                .create().show()
    }


    /**
     * Creates a new adapter for the given list, passing the session user id and userID, and
     * rebinds the indicator. Each call also adds one more page listener to the pager.
     */
    private fun callAdapter(list: ArrayList<MyImageBean>) {
        val adapter = GalleryFullScreenImagesAdapter(this,
                list,
                this,
                sessionMngmnt?.userId.toString(),userID)
        imagePagerAdapter = adapter
        imagesViewPager.adapter = imagePagerAdapter
        indicator.setViewPager(imagesViewPager)
        imagesViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Keeps currentPosition in step with the visible page for like/unlike and removal.
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
    }


    /**
     * When this is the only activity in the task, going back opens a start screen instead of
     * leaving the app empty.
     */
    override fun onBackPressed() {
        if (isTaskRoot) navigateToHome() else super.onBackPressed()
    }

    private fun navigateToHome() {
        val intent = when {
            // A logged-in session goes to HomeActivity; a missing or logged-out session goes to
            // LogInAndSignUp.
            sessionMngmnt != null && sessionMngmnt!!.isLoggedIn -> Intent(this, HomeActivity::class.java)
            else -> Intent(this, LogInAndSignUp::class.java)
        }
        // These flags start the target in a fresh task, and finishAffinity then closes this
        // activity's stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finishAffinity()
    }
}
