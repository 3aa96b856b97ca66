/*
 * Shows a swipeable, full-screen list of chat media items, with a toolbar header naming the sender
 * of the current item and the time it was sent. The list comes from one of two places. If a
 * "profileList" extra is present, each ProfileImageBean is wrapped in a ConversationDetailBean.
 * Otherwise the list comes from ConversationSingleton's profile-media or chat-media list. The
 * ViewPager passes the list to GalleryPagerStateAdapter, and page callbacks keep pos and the
 * header in step. The share button reads pos to send either an image, loaded by Glide and inserted
 * into MediaStore, or a local video file. On the chat-media path the activity listens on EventBus
 * and closes if any item it shows is deleted for everyone.
 */
package com.dortevik.chat.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevik.R;
import com.dortevik.chat.ConversationSingleton;
import com.dortevik.chat.bean.DeleteMessageEventBusBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.socket.SocketBaseActivity;
import com.dortevik.home.userDetails.ProfileImageBean;
import com.dortevik.utils.SessionMgmt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends SocketBaseActivity {

    /**
     * Chooses which singleton list is read when no "profileList" extra was passed.
     */
    private boolean isFromUserProfile;

    /**
     * This list backs the pager, so a page position is an index into it.
     */
    private ArrayList<ConversationDetailBean> mConversationList;
    /**
     * Set only on the singleton path, from the first item. It filters delete events down to this
     * conversation.
     */
    private String mConversationId;
    private String mLoggedInUserId;
    private String mReceiverName;
    private int mSelectedPosition;
    private ArrayList<ProfileImageBean> mProfileImagesList;
    /**
     * Index of the page most recently reported by onPageScrolled. The share button reads it, and
     * it stays 0 until the pager reports a scroll.
     */
    private int pos=0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_gallery_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("profileList")){
                mConversationList = new ArrayList<>();
                // Unchecked cast from Serializable. The extra must really be an ArrayList of
                // ProfileImageBean.
                mProfileImagesList = (ArrayList<ProfileImageBean>) bundle.getSerializable("profileList");
                for (int i = 0; i < mProfileImagesList.size(); i++) {
                    ConversationDetailBean bean = new ConversationDetailBean();
                    bean.setSecureUrl(mProfileImagesList.get(i).getmProfileUrl());
                    // Every converted profile item gets type 2 and only a secure URL. Conversation
                    // id, sender and mime type are left as the bean's defaults.
                    bean.setType(2);
                    mConversationList.add(bean);
                }

            }
            // Defaults to the first page when the extra is absent.
            mSelectedPosition = bundle.getInt("position", 0);
            mReceiverName = bundle.getString("receiverName");
            isFromUserProfile = bundle.getBoolean("isFromUserProfile",false);


        }
        // Singleton path, taken for both chat media and user-profile media.
        if (!bundle.containsKey("profileList")) {
            if (isFromUserProfile){
                mConversationList = ConversationSingleton.getInstance().getConversationProfileMediaList();
            }else{
                mConversationList = ConversationSingleton.getInstance().getConversationMediaDetailList();
            }
            // With no list to show, the activity closes and returns before EventBus registration
            // and view setup.
            if (mConversationList == null) {
                finish();
                return;
            }
            // Registration happens only here, after the null check, so profile-image galleries
            // never receive delete events.
            EventBus.getDefault().register(this);
            mConversationId = mConversationList.get(0).getConversationId();
        }
        mLoggedInUserId = new SessionMgmt(this).getUserId();
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar mActionbar = getSupportActionBar();
            mActionbar.setDisplayHomeAsUpEnabled(true);
            mActionbar.setDisplayShowTitleEnabled(true);

            // Profile images hide the title, although manageHeaderTitle below still sets its text.
            if (bundle.containsKey("profileList")){
                mActionbar.setDisplayShowTitleEnabled(false);

            }
        // The page-change listener is added after setCurrentItem, so the starting page never
        // triggers onPageSelected. Its header is therefore set here.
        manageHeaderTitle(mActionbar, mSelectedPosition);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewPager mviewPager = findViewById(R.id.view_pager);
        GalleryPagerStateAdapter mPagerAdapter = new GalleryPagerStateAdapter(getSupportFragmentManager(),
                mConversationList);

        mviewPager.setAdapter(mPagerAdapter);
        // Jumps to the requested item before the listener exists.
        mviewPager.setCurrentItem(mSelectedPosition);
        mviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a swipe is in progress, position is the page at the left edge. Once the
                // pager settles, it equals the visible page.
                pos=position;
            }

            @Override
            public void onPageSelected(int position) {
                manageHeaderTitle(mActionbar, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        RelativeLayout shareIcon = findViewById(R.id.share_icon);
        // The share icon is made visible only when the "fromChat" key is present; otherwise it
        // keeps the layout's visibility.
        if (bundle.containsKey("fromChat")){
            shareIcon.setVisibility(View.VISIBLE);
        }
        ImageView shareButton = findViewById(R.id.share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConversationList.get(pos).getMimeType().equals("image/*")){
                    // A non-empty local path is preferred; otherwise the remote secure URL is
                    // used. Glide loads either one.
                    if (mConversationList.get(pos).getLocalFilePath()!=null && !mConversationList.get(pos).getLocalFilePath().equals("")){
                        shareItem(mConversationList.get(pos).getLocalFilePath(), "");
                    }
                    else {
                        shareItem(mConversationList.get(pos).getSecureUrl(), "");
                    }
                }
                else{
                    shareVideoWhatsApp();
                }

            }
        });StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public void shareVideoWhatsApp(){
        String localFilePath = mConversationList.get(pos).getLocalFilePath();
        if (localFilePath == null || localFilePath.equals("")) {
            return;
        }
        Uri uri = Uri.fromFile(new File(localFilePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(shareIntent);
    }
    public void shareItem(String url, String title) {
        // Loading is asynchronous. shareBitmap runs in the Glide callback once the bitmap is
        // ready, not before shareItem returns.
        Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                shareBitmap(resource, title);
            }
        });
    }

    public void shareBitmap(Bitmap bitmap, String title) {
        getPackageManager();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage writes the bitmap into the shared image store and returns a content Uri
            // string. That string is what gets shared, not the original URL.
            String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "", null);
            Uri bmpUri = Uri.parse(path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            startActivity(Intent.createChooser(shareIntent, ""));
        } catch (Exception e) {
            Log.e("Error on sharing",e+" ");
        }
    }


    @Override
    protected void onSocketApiResult(int eventName, @NonNull Object... args) {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only the chat-media list in the singleton is cleared; the profile-media list is left as
        // it was.
        ConversationSingleton.getInstance().setConversationMediaDetailList(null);
        super.onDestroy();
    }

    /**
     * Sets the title to "You" when the item's sender equals the logged-in user id, and to
     * mReceiverName otherwise. The subtitle is the item's timestamp formatted as day, month and
     * time. Locale markers such as "p. m." are rewritten as "pm". Any exception, such as an
     * out-of-range position, is caught so the header update never crashes the pager.
     */
    private void manageHeaderTitle(ActionBar mActionbar, int position) {
        try {
            ConversationDetailBean mAdapterBean = mConversationList.get(position);
            if (mAdapterBean != null) {
                String mNameSender = "";
                if (mLoggedInUserId != null && mLoggedInUserId.equals(mAdapterBean.getSenderId())) {
                    mNameSender = "You";
                    mActionbar.setTitle(mNameSender);
                } else {
                    mActionbar.setTitle(mReceiverName);
                }

                String time = DateFormat.format("dd MMM, h:mm a", mAdapterBean.getTimestamp()).toString();
                mActionbar.setSubtitle(time.replace("a. m.", "am").replace("p. m.", "pm"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageDeleteForEveryoneEvent(DeleteMessageEventBusBean eventBusBean) {
        try {
            if (mConversationId.equals(eventBusBean.getConversationId())) {
                ArrayList<String> mList = eventBusBean.getMessageIds();

                if (mList != null && mList.size() > 0) {
                    int mSize = mList.size();

                    // A single probe bean is reused, changing only its message id. Whether
                    // contains matches therefore depends on how ConversationDetailBean defines
                    // equals.
                    ConversationDetailBean bean = new ConversationDetailBean();
                    for (int i = 0; i < mSize; i++) {
                        bean.setMessageId(mList.get(i));
                        if (mConversationList.contains(bean)) {
                            finish();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sticky event is removed whether or not it matched, and even after a caught
        // exception, so it is not delivered again.
        EventBus.getDefault().removeStickyEvent(DeleteMessageEventBusBean.class);
    }
}
