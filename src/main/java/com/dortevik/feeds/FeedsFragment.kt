/*
 * Hosts two swipeable feed pages under tabs, a button that opens the post screen, and one shared
 * search box whose text goes to whichever page is showing. onViewCreated builds the pager and tabs
 * first, then initUI wires listeners that look up the same views again through requireView.
 * onFragment holds the selected page index; the page-change listener writes it, and the search and
 * clear-button code read it. Each text change updates the clear icon and, after delayTime ms on
 * handler, posts the trimmed text on EventBus as FilterEventPublic for page 0 or FilterEventMy for
 * page 1.
 */
package com.dortevik.feeds

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dortevik.R
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.feeds.addFeeds.PostFeedActivity
import com.dortevik.feeds.myFeeds.MyFeedsFragment
import com.dortevik.feeds.publicFeeds.PublicFeedsFragment
import com.dortevik.home.ViewPagerAdapter
import com.dortevik.utils.NotificationUtils
import com.dortevik.views.CustomEditText
import com.dortevik.views.CustomViewPager
import org.greenrobot.eventbus.EventBus

class FeedsFragment : BaseFragment() {

    private var adapter: ViewPagerAdapter? = null
    /**
     * Index of the selected page, starting at 0; any value other than 0 or 1 falls through every
     * when below with no action.
     */
    var onFragment = 0
    val handler = Handler()
    /**
     * Debounce delay in milliseconds: a filter event goes out 1000 ms after the keystroke that
     * queued it.
     */
    val delayTime: Long = 1000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feeds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached before the TabLayout is linked, so the tabs are built from the
        // adapter's page titles.
        setupViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById(R.id.viewPager))
        NotificationUtils.clearNotifications(activity)
        // initUI finds its views with requireView, so it can only run once the view exists, as it
        // does here.
        initUI()
    }


    /**
     * Setup view Pager for tab layout
     */
    private fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager ties both pages to this fragment's lifecycle rather than the
        // activity's.
        adapter = ViewPagerAdapter(childFragmentManager)
        // Public feeds are added first and my feeds second; the search code treats page 0 as
        // public and page 1 as mine, so this order has to stay in step with those indices.
        adapter?.addFragment(PublicFeedsFragment(), getString(R.string.public_feeds))
        adapter?.addFragment(MyFeedsFragment(), getString(R.string.my_feeds))
        viewPager.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        appUtils.hideKeyBoard(activity)
    }


    /**
     * view pager on page appear
     * search the list according to search on that page when page changed
     */
    private fun initUI() {
        requireView().findViewById<View>(R.id.postFeed).setOnClickListener {
            startActivity(Intent(activity, PostFeedActivity::class.java))
        }
        ClickGuard.guard(requireView().findViewById(R.id.postFeed))
        requireView().findViewById<CustomViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Stored before setText below, because clearing the text fires onTextChanged,
                // which reads onFragment.
                onFragment = position
                when (onFragment) {
                    // Switching pages clears the search box; the text change this causes hides the
                    // clear icon and, 1000 ms later, posts an empty filter for the newly selected
                    // page.
                    0 -> requireView().findViewById<CustomEditText>(R.id.searchFriend).setText("")
                    1 -> requireView().findViewById<CustomEditText>(R.id.searchFriend).setText("")
                }
                appUtils.hideKeyBoard(activity)
            }

        })
        requireView().findViewById<CustomEditText>(R.id.searchFriend).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(filter: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as empty: "  " trims to nothing, so the clear icon
                // hides and the search icon returns at the right end of the box.
                if (filter != null && filter.trim().isEmpty()) {
                    val clearText = requireView().findViewById<ImageView>(R.id.clearText)
                    clearText.visibility = View.GONE
                    requireView().findViewById<CustomEditText>(R.id.searchFriend).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_icon, 0)
                } else {
                    val clearText = requireView().findViewById<ImageView>(R.id.clearText)
                    clearText.visibility = View.VISIBLE
                    requireView().findViewById<CustomEditText>(R.id.searchFriend).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // Only on page 1 is an earlier pending filter cancelled, so typing "a" then "b"
                // there posts just "ab"; removeCallbacksAndMessages(null) drops everything queued
                // on handler.
                when (onFragment) {
                    0 -> {
                    }
                    1 -> {
                        handler.removeCallbacksAndMessages(null)
                    }
                }
                // The runnable reads onFragment when it runs, not when it is queued, so a page
                // switch within the delay sends the text to the new page's event.
                handler.postDelayed(object : Runnable {
                    override fun run() {

                        when (onFragment) {
                            0 -> {
                                EventBus.getDefault().post(FilterEventPublic(filter?.trim()?.toString()!!))
                            }
                        }
                        when (onFragment) {
                            1 -> {
                                EventBus.getDefault().post(FilterEventMy(filter?.trim()?.toString()!!))
                            }
                        }
                    }
                }, delayTime)
            }
        })
        // Clearing goes through setText, so the TextWatcher above resets the icons and queues the
        // empty filter; page 1 also hides the keyboard.
        requireView().findViewById<ImageView>(R.id.clearText).setOnClickListener {
            requireView().findViewById<CustomEditText>(R.id.searchFriend).setText("")
            when (onFragment) {
                0 -> {
                }
                1 -> {
                    appUtils.hideKeyBoard(activity)
                }
            }
        }
    }
}
