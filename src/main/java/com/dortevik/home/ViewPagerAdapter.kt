/*
 * FragmentPagerAdapter backed by two parallel lists. addFragment appends a fragment and its tab
 * title at the same index, and getItem, getPageTitle and getFragmentAtPosition read from that
 * index.
 */
package com.dortevik.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    /**
     * A position at or beyond the number of added fragments throws IndexOutOfBoundsException here
     * and in both other getters.
     */
    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }

    fun getFragmentAtPosition(position: Int): Fragment {
        return mFragmentList[position]
    }

}
