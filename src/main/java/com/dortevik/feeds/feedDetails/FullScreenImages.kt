package com.dortevik.feeds.feedDetails

import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dortevik.R
import com.dortevik.chat.socket.SocketBaseActivity

/**
 * Full-screen, zoomable pager over the images of a feed or an ad (extra "images": the URLs).
 */
class FullScreenImages : SocketBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_pager)
        val images = intent.getStringArrayExtra("images") ?: arrayOf()
        findViewById<ViewPager>(R.id.imagesPager).adapter = FullScreenImagesAdapter(this, images)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }
}
