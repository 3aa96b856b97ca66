/*
 * The gifts screen opened from the Me tab and from gift pushes: two tabs, the gifts received
 * (first, since a push is about a received gift) and the gifts sent, each a fragment that loads
 * its own lists.
 */
package com.dortevik.me.myGifts

import android.os.Bundle

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.ViewPagerAdapter
import com.dortevik.me.myGifts.received.ReceivedGiftsFragment
import com.dortevik.me.myGifts.sent.SentGiftsFragment
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.activity_my_gifts.*

class MyGiftsActivity : SocketBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_gifts)
        backButton.setOnClickListener { finish() }

        // The pager gets its adapter before the tabs are bound, because the tabs take their
        // titles from it.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(ReceivedGiftsFragment(), getString(R.string.received_gifts))
        adapter.addFragment(SentGiftsFragment(), getString(R.string.sent_gifts))
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.GIFTS_SCREEN, "")
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {

    }
}
