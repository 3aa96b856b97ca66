package com.dortevik.feeds.addFeeds

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.R
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.dataBase.DatabaseHelper
import com.dortevik.feeds.FeedBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.views.CustomEditText
import com.dortevik.views.CustomTextView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder

/*
  Purpose of screen: To post a new feed: a title, a description, tagged friends and images.
  The feed is created on the server first (postFeed); its images are then queued in the local
  database and uploaded one by one by UploadFeedImagesService.
*/
class PostFeedActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, GetImagesAdapter.OnImageRemove {

    private val codePostFeed = 1
    private val codeGetFriends = 2
    private val codePickImages = 11
    private val maxImages = 5

    private val images = ArrayList<Uri>()
    private val friends = ArrayList<Friends>()
    private var tagAdapter: TagFriendsAdapter? = null
    private var imagesAdapter: GetImagesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_feed)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
        imagesAdapter = GetImagesAdapter(this, images, this)
        val imagesRecycler = findViewById<RecyclerView>(R.id.addedImagesRecycler)
        imagesRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        imagesRecycler.adapter = imagesAdapter

        findViewById<View>(R.id.addImages).setOnClickListener {
            if (images.size >= maxImages) {
                CustomToasts.get().infoToastShort(this, getString(R.string.max_feed_images))
            } else {
                val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(pick, getString(R.string.add_images)), codePickImages)
            }
        }
        findViewById<View>(R.id.tagFriends).setOnClickListener { showTagFriendsDialog() }
        findViewById<View>(R.id.postFeedButton).setOnClickListener { postFeed() }
        getFriends()
    }

    override fun onRemove() {
        imagesAdapter?.notifyDataSetChanged()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != codePickImages || resultCode != Activity.RESULT_OK || data == null) return
        val picked = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) picked.add(clip.getItemAt(i).uri)
        } else {
            data.data?.let { picked.add(it) }
        }
        for (uri in picked) {
            if (images.size >= maxImages) break
            // A private copy outlives the picker's read grant, so the upload service can read it
            // later, also after a retry.
            copyToUploads(uri)?.let { images.add(it) }
        }
        imagesAdapter?.notifyDataSetChanged()
    }

    private fun copyToUploads(uri: Uri): Uri? {
        return try {
            val dir = File(filesDir, "feed_uploads")
            dir.mkdirs()
            val file = File(dir, "${System.currentTimeMillis()}_${images.size}.jpg")
            contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Friends who can be tagged: the signed-in user's matches.
    private fun getFriends() {
        if (networkStatus?.isOnline(this) != true) return
        val request = VolleyCustomRequest(this)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.myMatchesRequest)
        request.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["limit"] = "100"
        params["offset"] = "0"
        request.setParams(params)
        request.executeRequest(codeGetFriends, false)
    }

    private fun showTagFriendsDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_tag_friends)
        val adapter = tagAdapter ?: TagFriendsAdapter(this, friends).also { tagAdapter = it }
        // The search box starts empty, so a filter left from the last opening is cleared.
        adapter.getFilteredList("")
        val recycler = dialog.findViewById<RecyclerView>(R.id.friendsRecycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        dialog.findViewById<View>(R.id.noFriends).visibility = if (friends.isEmpty()) View.VISIBLE else View.GONE
        dialog.findViewById<CustomEditText>(R.id.searchFriend).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                adapter.getFilteredList(s ?: "")
            }
        })
        dialog.findViewById<View>(R.id.done).setOnClickListener {
            val names = adapter.selectedNames
            findViewById<CustomTextView>(R.id.taggedFriends).text =
                if (names.isEmpty()) "" else getString(R.string.with_friends, names.joinToString(", "))
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun postFeed() {
        val title = findViewById<CustomEditText>(R.id.feedTitle).text.toString().trim()
        val description = findViewById<CustomEditText>(R.id.feedDescription).text.toString().trim()
        if (title.isEmpty()) {
            CustomToasts.get().infoToastShort(this, getString(R.string.please_enter_feed_title))
            return
        }
        if (networkStatus?.isOnline(this) != true) {
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
            return
        }
        findViewById<View>(R.id.postFeedButton).isEnabled = false
        val request = VolleyCustomRequest(this)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.postFeed)
        request.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        // The lists decode title and description with URLDecoder, so they are sent encoded.
        params["feed_title"] = URLEncoder.encode(title, "UTF-8")
        params["feed_description"] = URLEncoder.encode(description, "UTF-8")
        params["feed_location_latitude"] = sessionMngmnt?.lat ?: ""
        params["feed_location_longitude"] = sessionMngmnt?.lng ?: ""
        params["tag_friends"] = tagAdapter?.selectedIds?.joinToString(",") ?: ""
        request.setParams(params)
        request.executeRequest(codePostFeed, true)
    }

    override fun onResult(string: String?, requestcode: Int) {
        try {
            val json = JSONObject(string ?: "")
            if (requestcode == codeGetFriends) {
                val data = json.optJSONArray("data") ?: return
                friends.clear()
                for (i in 0 until data.length()) {
                    val friend = data.getJSONObject(i)
                    friends.add(Friends(friend.optString("friend_id"), friend.optString("full_name"), friend.optString("user_image")))
                }
                tagAdapter = null
            } else if (requestcode == codePostFeed) {
                findViewById<View>(R.id.postFeedButton).isEnabled = true
                if (json.optString("status") != "1") {
                    CustomToasts.get().errorToastShort(this, json.optString("message"))
                    return
                }
                val feedId = json.optString("feed_id").ifEmpty { json.optJSONObject("data")?.optString("id") ?: "" }
                val title = findViewById<CustomEditText>(R.id.feedTitle).text.toString().trim()
                if (images.isEmpty()) {
                    EventBus.getDefault().postSticky(MyNewFeed())
                } else {
                    val userId = sessionMngmnt?.userId ?: ""
                    DatabaseHelper(this).addFeeds(images.map { FeedBean(userId, feedId, title, it.toString()) })
                    startService(Intent(this, UploadFeedImagesService::class.java))
                }
                CustomToasts.get().successToastShort(this, getString(R.string.feed_posted))
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<View>(R.id.postFeedButton).isEnabled = true
        }
    }

    override fun onError(errorTitle: String?, errorMsg: String?, errorReason: String?, errorCode: Int, requestcode: Int) {
        if (requestcode == codePostFeed) {
            findViewById<View>(R.id.postFeedButton).isEnabled = true
            CustomToasts.get().errorToastShort(this, errorMsg ?: getString(R.string.something_went_wrong))
        }
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }
}
