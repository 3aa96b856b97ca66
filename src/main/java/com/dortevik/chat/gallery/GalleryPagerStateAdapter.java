/*
 * Feeds a ViewPager with one fragment per media item in a conversation. The message type picks the
 * fragment: type 4 gets the audio fragment, type 3 the video fragment, and any other type the
 * image fragment. The list is kept by reference, so changes made by the owner appear after
 * notifyDataSetChanged.
 */
package com.dortevik.chat.gallery;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dortevik.chat.bean.conversation.ConversationDetailBean;

import java.util.ArrayList;

public class GalleryPagerStateAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ConversationDetailBean> mConversationList;

    public GalleryPagerStateAdapter(FragmentManager fm, ArrayList<ConversationDetailBean> lists) {
        super(fm);
        this.mConversationList = lists;
    }


    @Override
    public Fragment getItem(int position) {
        ConversationDetailBean object = mConversationList.get(position);
        // type 4 is audio, type 3 is video
        if (object.getType() == 4) {
            return GalleryAudioFragmentModified.getInstance(object);
        } else if (object.getType() == 3) {
            return GalleryVideoFragment.getInstance(object);
        } else {
            return GalleryFragment.getInstance(object);
        }
    }

    @Override
    public int getCount() {
        return mConversationList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged. Without it,
        // removing an item could leave an old fragment showing at a shifted position.
        return POSITION_NONE;
    }
}
