/*
 * Supplies one ProfileImageFragment per profile image to a ViewPager. Each page gets its own
 * image, its index, the whole list, the name and the friend and approval flags.
 */
package com.dortevik.home.userDetails;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ProfileViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<ProfileImageBean> mProfileImagesList;
    private boolean iisUserFriend = false;
    private String name = "";
    private boolean isApproved = false;


    public ProfileViewPagerAdapter(FragmentManager fm, ArrayList<ProfileImageBean> profileImagesList, boolean isUserFriend, final String name, final boolean isApproved) {
        super(fm);
        mProfileImagesList = profileImagesList;
        this.iisUserFriend = isUserFriend;
        this.isApproved = isApproved;
        this.name = name;
    }


    @Override
    public Fragment getItem(int position) {
        return ProfileImageFragment.getInstance(mProfileImagesList.get(position), position, iisUserFriend, mProfileImagesList, name, isApproved);
    }

    @Override
    public int getCount() {
        return mProfileImagesList.size();
    }

    /**
     * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged, so
     * all pages are rebuilt through getItem with current data.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
