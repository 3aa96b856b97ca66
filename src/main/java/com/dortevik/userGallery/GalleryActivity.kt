/*
 * Shows one user's gallery as two swipeable tabs, images at position 0 and videos at position 1.
 * The launching intent decides whose gallery it is and stores that in the shared user object,
 * which other code can read. The add button then acts on whichever tab is selected. On leaving
 * through back or the toolbar up arrow, the combined image and video count is posted as a sticky
 * EventBus event, so a subscriber that registers later still receives it.
 */
package com.dortevik.userGallery

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.dortevik.R
import com.dortevik.croperino.Croperino
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.ViewPagerAdapter
import com.dortevik.me.myProfile.UpdateGalleryCount
import com.dortevik.userGallery.images.ImagesFragment
import com.dortevik.userGallery.videos.VideosFragment

import kotlinx.android.synthetic.main.activity_gallery.*

import org.greenrobot.eventbus.EventBus

class GalleryActivity : SocketBaseActivity() {

    private var adapter: ViewPagerAdapter? = null
    private var selectedPage: Int = 0

    /**
     * This is process-wide state, not per-instance: every GalleryActivity writes the same two
     * fields, so the most recently initialised one wins.
     */
    object user {
        var isMyGallery = false
        var userId: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        initUI()
    }

    private fun initUI() {

        // A "userId" extra means another user's gallery. Extras without it mean the signed-in
        // user's own gallery, with the id taken from the session.
        if (intent.extras != null) {
            val bundle = intent.extras
            if (bundle!!.containsKey("userId")) {
                GalleryActivity.user.userId = bundle.getString("userId")!!
                GalleryActivity.user.isMyGallery = false
            } else {
                GalleryActivity.user.userId = sessionMngmnt?.userId.toString()
                GalleryActivity.user.isMyGallery = true
            }
        } else {
            finish()
        }

        // The add button stays visible only for the user's own gallery.
        if (!GalleryActivity.user.isMyGallery)
            addToGallery.visibility = View.GONE

        setupViewPager(viewPager)
        tabLayout?.setupWithViewPager(viewPager)


        setSupportActionBar(toolbar_feed)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.back)
        title = ""

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The add button uses this value to pick its tab. It starts at 0, the images tab.
            override fun onPageSelected(position: Int) {
                selectedPage = position
            }
        })

        addToGallery.setOnClickListener {
            if (selectedPage == 0) {
                // These casts depend on the order set in setupViewPager: images at 0, videos at 1.
                val fragment: ImagesFragment = adapter?.getFragmentAtPosition(0) as ImagesFragment
                fragment.uploadImages()
            } else {
                val fragment: VideosFragment = adapter?.getFragmentAtPosition(1) as VideosFragment
                fragment.videoSourceDialog()
            }
        }
    }

    /**
     * Sets the label of the tab at the given position, such as 0 for images.
     */
    fun updateTabTitle(position: Int, title: String) {
        tabLayout.getTabAt(position)?.text = title
    }

    private fun setupViewPager(viewPager: ViewPager) {
        adapter = ViewPagerAdapter(supportFragmentManager)
        adapter?.addFragment(ImagesFragment(), getString(R.string.images))
        if (adapter != null)
            adapter!!.addFragment(VideosFragment(), getString(R.string.videos))

        viewPager.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            EventBus.getDefault().postSticky(UpdateGalleryCount(getGalleryCount()))
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Clearing the flag here means the next gallery does not inherit this activity's owner
        // state.
        GalleryActivity.user.isMyGallery = false
        super.onDestroy()
    }

    /**
     * Adds the two tabs' counts. For example, 4 images plus 2 videos gives 6.
     */
    private fun getGalleryCount(): Int {
        return (adapter?.getFragmentAtPosition(0) as ImagesFragment).getImageCount() + (adapter?.getFragmentAtPosition(1) as VideosFragment).getVideoCount()
    }

    override fun onBackPressed() {
        EventBus.getDefault().postSticky(UpdateGalleryCount(getGalleryCount()))
        super.onBackPressed()
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }

    /**
     * Only the listed request codes are forwarded, and they always go to the images fragment at
     * position 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are handled by the images tab
        if (requestCode == 6 || requestCode == 66
                || requestCode == Croperino.REQUEST_GALLERY
                || requestCode == Croperino.REQUEST_CAMERA || requestCode == 55) {
            (adapter?.getFragmentAtPosition(0) as ImagesFragment).onActivityResult(requestCode, resultCode, data)
        }
    }
}
