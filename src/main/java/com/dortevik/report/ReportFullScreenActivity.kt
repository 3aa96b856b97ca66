/*
 * onCreate does all the work: it takes the path list, gives it to ReportFullScreenImagesAdapter on
 * the pager and makes the back button finish the screen.
 */
package com.dortevik.report

import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dortevik.R
import com.dortevik.chat.socket.SocketBaseActivity

/**
 * Full-screen, zoomable pager over the images attached to a report (extra "list": their paths).
 */
class ReportFullScreenActivity : SocketBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_pager)
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("list") as? ArrayList<String> ?: ArrayList()
        findViewById<ViewPager>(R.id.imagesPager).adapter = ReportFullScreenImagesAdapter(this, images)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
    }

    /**
     * No socket result changes this screen, so this handler does nothing.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }
}
