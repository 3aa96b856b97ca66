/*
 * Shows a chat partner's profile: a collapsing header with their photo, a switch to mute the
 * conversation's notifications, and a horizontal strip of media shared in the conversation.
 * onCreate reads the partner's details from the intent and the media list held by
 * ConversationSingleton. It also reads any stored mute expiry from DatabaseHelper, and it
 * registers with EventBus. The mute switch leads to showMuteNotificationDialog or
 * muteNotification, which post JSON through APIManager under request ids 119 (mute) and 120
 * (unmute). The APIManager callbacks isSuccess and isError then update the switch and the expiry
 * label. EventBus subscribers prune deleted media or close the screen on block and report events,
 * and onDestroy clears the shared media list and unregisters.
 */
package com.dortevik.chat.activityies;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dortevik.R;
import com.dortevik.application.VipFirebaseAnalytics;
import com.dortevik.chat.ConversationSingleton;
import com.dortevik.chat.bean.BlockStatusBean;
import com.dortevik.chat.bean.DeleteMessageEventBusBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.customviews.CustomSwitchCompat;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.gallery.GalleryActivity;
import com.dortevik.chat.gallery.GalleryUserMediaActivity;
import com.dortevik.chat.gallery.GalleryUserMediaAdapter;
import com.dortevik.chat.socket.ConversationBaseActivity;
import com.dortevik.chat.utils.GlideUtils;
import com.dortevik.chat.utils.SpaceItemDecorationRecyclerviewHorizontal;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.APIResponseInterface;
import com.dortevik.home.userDetails.ProfileImageBean;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.home.userDetails.UserProfileDetailActivityReportEvent;
import com.dortevik.utils.ScreenNamesAndEvent;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements APIResponseInterface so APIManager can report mute results back here, and
 * View.OnClickListener to handle the media title and count taps.
 */
public class UserProfileActivity extends ConversationBaseActivity implements APIResponseInterface, View.OnClickListener {

    private String mUserNameStr;
    private String mUserProfilePic;
    private String mUserId;
    private String mLoggedInUserId;
    private String mConversationId;
    private CustomSwitchCompat notificationSelection;
    /**
     * Holds the mute expiry as a string of epoch milliseconds, from the database at start or from
     * the server's "expTime" after muting. It is reset to empty after an unmute succeeds.
     */
    private String mProfileExpiryDate = "";
    private String lastSeenStatus;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private String mProfileExpiryDateStr = "";
    private TextView mMuteExpiryDateTxt;
    private GalleryUserMediaAdapter mediaAdapter;
    private View fileContainer;
    /**
     * Same list object that ConversationSingleton hands out and that the media adapter is built
     * on, so removals in messageDeleteForEveryoneEvent are seen by the adapter after
     * notifyDataSetChanged.
     */
    private ArrayList<ConversationDetailBean> messageList;
    private CardView viewUserProfile;
    /**
     * Holds a single entry wrapping the profile image URL, passed whole to GalleryActivity when
     * the header image is tapped.
     */
    private ArrayList<ProfileImageBean> profileArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_profile);
        Toolbar toolbar = findViewById(R.id.rootToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.back);
        Intent intent = getIntent();
        // Registering here delivers any pending sticky BlockStatusBean or
        // UserProfileDetailActivityReportEvent at once, which finishes this screen before it is
        // shown.
        EventBus.getDefault().register(this);
        if (intent != null) {
            mUserNameStr = intent.getStringExtra("user_name");
            mUserProfilePic = intent.getStringExtra("user_profile_img");
            mUserId = intent.getStringExtra("user_id");
            mLoggedInUserId = intent.getStringExtra("login_user_id");
            mConversationId = intent.getStringExtra("conversationId");
            profileArray = new ArrayList<>();
            ProfileImageBean profileImageBean = new ProfileImageBean();
            profileImageBean.setmProfileUrl(mUserProfilePic);
            profileArray.add(profileImageBean);
        }
        // May be null or empty; manageMediaSection hides the media block in either case.
        messageList = ConversationSingleton.getInstance().getConversationProfileMediaList();
        fileContainer = findViewById(R.id.mediaContainer);
        mMuteExpiryDateTxt = findViewById(R.id.mMuteExpiryDateTxt);
        viewUserProfile = findViewById(R.id.view_user_profile);
        viewUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(UserProfileActivity.this, UserProfileDetailActivity.class);
                i.putExtra("id", mUserId);
                i.putExtra("userName", mUserNameStr);
                i.putExtra("profileImage", mUserProfilePic);
                // The detail screen is opened with only id, name and image; age, aboutMe and
                // distance are sent as empty strings.
                i.putExtra("age", "");
                i.putExtra("aboutMe", "");
                i.putExtra("distance", "");
                startActivity(i);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
        DisplayMetrics dWidth = getResources().getDisplayMetrics();
        notificationSelection = findViewById(R.id.mMuteSwitch);
        coordinatorLayout = findViewById(R.id.cordinator_layout);
        appBarLayout = findViewById(R.id.appbar_layout);
        // Posted so it runs after the app bar has been laid out; the header then starts collapsed
        // by a third of the screen width, e.g. 360 px on a 1080 px wide screen.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                int offset = ((1 * dWidth.widthPixels) / 3);
                setAppBarOffset(offset);
            }
        });
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        ImageView toolbarImage = findViewById(R.id.toolbar_image);
        ViewGroup.LayoutParams layoutParams = toolbarImage.getLayoutParams();
        // Makes the header image square at the full screen width; layoutParams is changed in place
        // before the first layout pass, so no setLayoutParams call follows.
        int width = dWidth.widthPixels;
        int height = width;
        layoutParams.height = height;
        toolbarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileArray.size()>0){
                    Intent intent = new Intent(UserProfileActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "");
                    intent.putExtra("isFromUserProfile", true);
                    intent.putExtra("receiverName","");
                    intent.putExtra("profileList", profileArray);
                    startActivity(intent);
                }
            }
        });
        // Loads the profile picture as a Bitmap so Palette can sample it. Once it arrives, the
        // muted swatch, or colorPrimary if Palette finds none, becomes the scrim colour shown when
        // the toolbar is collapsed.
        Glide.with(this).asBitmap().load(mUserProfilePic).apply(GlideUtils.createRequestOptions(R.drawable.placeholder)).into(new BitmapImageViewTarget(toolbarImage) {

            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                super.onResourceReady((resource), transition);
                Palette.from((resource)).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        int mMutedColor = palette.getMutedColor((getResources().getColor(R.color.colorPrimary)));
                        collapsingToolbarLayout.setContentScrimColor(mMutedColor);
                    }
                });
            }
        });
        collapsingToolbarLayout.setTitle(mUserNameStr);
        collapsingToolbarLayout.setTitleEnabled(true);
        // Turning the switch on only opens the duration dialog, and the mute request is sent from
        // that dialog. Turning it off sends an unmute request straight away with timeType "1" and
        // id 120.
        notificationSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showMuteNotificationDialog();
                } else {
                    muteNotification("1", false, 120);
                }
            }
        });
        DatabaseHelper databaseHandler = new DatabaseHelper(this);
        // Restores the saved expiry for this conversation so the switch and date label reflect an
        // existing mute on entry.
        mProfileExpiryDate = databaseHandler.getProfileMuteExpiryDate(mConversationId);
        setMuteExpiryValue(mProfileExpiryDate);
        manageMediaSection();
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.INSTANCE.getCHATED_USER_PROFILE_SCREEN(),"");
    }

    @Override
    protected void onDestroy() {
        ConversationSingleton.getInstance().setConversationProfileMediaList(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Turns an epoch-millisecond string into a visible date and ticks the switch. An empty or
     * non-numeric value throws NumberFormatException, which is caught, and zero or a negative
     * number fails the check. In both cases the switch and label are left as they were.
     */
    private void setMuteExpiryValue(String expiryTime) {
        try {
            long expiryValue = Long.parseLong(expiryTime);
            if (expiryValue > 0) {
                notificationSelection.setProgrammaticallyChecked(true, false);
                String mDate = (String) DateFormat.format("MMM dd, yyyy", expiryValue);
                // Capitalises only the first character and lowercases the rest, so a month name
                // comes out as, for example, "Jan" whatever case the locale returns.
                mDate = mDate.substring(0, 1).toUpperCase() + mDate.substring(1).toLowerCase();
                // Normalises the am/pm markers some locales produce and strips all remaining
                // periods, including any after an abbreviated month name.
                mDate = mDate.replace("a. m.", "AM").replace("p. m.", "PM").replace("a.m.", "AM").replace("p.m.", "PM").replace("am", "AM").replace("pm", "PM").replace(".", "");
                mMuteExpiryDateTxt.setText(mDate);
                mMuteExpiryDateTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fakes a nested pre-scroll of offsetPx on the AppBarLayout's behaviour to collapse it partly
     * from code. This needs the layout to attach an AppBarLayout.Behavior, or the cast fails; the
     * consumed array is a throwaway that the call requires.
     */
    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, offsetPx, new int[]{0, 0}, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Asks for the mute duration. Each radio button's tag is sent as timeType, and submit sends a
     * mute request under id 119.
     */
    private void showMuteNotificationDialog() {
        final Dialog mDialog = new Dialog(this, R.style.CustomDialogMute);
        mDialog.setContentView(R.layout.dialog_notification_mute);
        Button mCancelButton = mDialog.findViewById(R.id.mCancelBtn);
        Button mSubmitButton = mDialog.findViewById(R.id.mSubmitBtn);
        final RadioGroup mRadioGroup = mDialog.findViewById(R.id.mRadioGroup);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling means no mute was requested, so the switch is put back to off to
                // match.
                notificationSelection.setProgrammaticallyChecked(false, false);
                mDialog.dismiss();
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = mRadioGroup.getCheckedRadioButtonId();
                String type = mDialog.findViewById(selectedId).getTag().toString();
                muteNotification(type, true, 119);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Builds the mute/unmute body from the two user ids and the conversation id. flag is passed
     * through as the api id, so the matching isSuccess or isError branch runs for the result.
     */
    private void muteNotification(String tym, boolean isMute, int flag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timeType", tym);
            jsonObject.put("mute_to", mUserId);
            jsonObject.put("mute_by", mLoggedInUserId);
            jsonObject.put("convertationId", mConversationId);
            if (isMute) {
                jsonObject.put("type", "mute");
            } else {
                jsonObject.put("type", "unmute");
            }
            makeRequestForMuteNotification(jsonObject, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequestForMuteNotification(JSONObject jsonObject, int flag) {
        APIManager apiManager = new APIManager(this, this);
        // Sends the JSON as an application/json body; the conversation id also goes to APIManager
        // as a separate argument.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        apiManager.makeRequestForMuteNotification(mConversationId, body, flag);
    }

    /**
     * Required by ConversationBaseActivity; this screen reacts to no socket results.
     */
    @Override
    protected void onSocketApiResult(int i, Object... args) {

    }

    /**
     * Location callbacks from the base class are not used on this screen.
     */
    @Override
    public void currentLocation(@Nullable Location location) {

    }

    @Override
    public void userCanceledGps(boolean b) {

    }

    /**
     * Only a failed mute rolls the switch back to off; a failed unmute (120) leaves it off as the
     * user set it.
     */
    @Override
    public void isError(Object response, int apiId, int responseCode) {
        if (apiId == 119) {
            notificationSelection.setProgrammaticallyChecked(false, false);
        }
    }

    // 119: mute request, 120: unmute request
    @Override
    public void isSuccess(Object response, int apiId, int responseCode) {
        // Matches the flag given to makeRequestForMuteNotification. For 119 the response is parsed
        // as JSON and "expTime" drives the label; a missing key yields an empty string, which
        // setMuteExpiryValue ignores. For 120 only the label is hidden, since the switch is
        // already off.
        switch (apiId) {
            case 119:
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    mProfileExpiryDate = jsonObject.optString("expTime");
                    setMuteExpiryValue(mProfileExpiryDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 120:
                mProfileExpiryDate = "";
                mMuteExpiryDateTxt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the media block only when the shared list has items, with the item count, a horizontal
     * list spaced by dp_6, and taps on the count or title opening the full media gallery.
     */
    private void manageMediaSection() {
        if (messageList != null && messageList.size() > 0) {
            fileContainer.setVisibility(View.VISIBLE);
            TextView mMediaCount = findViewById(R.id.mMediaCountTxt);
            mMediaCount.setText(String.valueOf(messageList.size()));
            RecyclerView mRecyclerViewList = findViewById(R.id.mRecyclerViewList);
            mRecyclerViewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewList.addItemDecoration(new SpaceItemDecorationRecyclerviewHorizontal(getResources().getDimensionPixelOffset(R.dimen.dp_6)));
            mediaAdapter = new GalleryUserMediaAdapter(this, messageList,mUserNameStr);
            mediaAdapter.setLayoutSize(1);
            mRecyclerViewList.setAdapter(mediaAdapter);
            TextView mediaTitle = findViewById(R.id.MediaTitle);
            mMediaCount.setOnClickListener(this);
            mediaTitle.setOnClickListener(this);
        } else {
            fileContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the media title and count views register this activity as their listener, so other
        // ids fall through the switch untouched.
        int id = view.getId();
        switch (id) {
            case R.id.MediaTitle:
            case R.id.mMediaCountTxt:
                Intent intent = new Intent(UserProfileActivity.this, GalleryUserMediaActivity.class);
                // Only the receiver name is passed; the gallery screen is given no media list in
                // this intent.
                intent.putExtra("receiverName", mUserNameStr);
                startActivity(intent);
                break;
        }
    }

    /**
     * Removes media that were deleted for everyone in this conversation. For each deleted id it
     * scans the list from the end and removes at most one matching item, then breaks. For example,
     * ids [b, d] against [a, b, c, d] leave [a, c]. A null messageList makes the loop throw inside
     * the try, where it is caught, and the later null check hides the container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageDeleteForEveryoneEvent(DeleteMessageEventBusBean eventBusBean) {
        try {
            if (mConversationId.equals(eventBusBean.getConversationId())) {
                ArrayList<String> messageIds = eventBusBean.getMessageIds();
                if(messageIds != null && messageIds.size()>0) {
                    int count = messageIds.size();
                    for (int j = 0; j < count; j++) {
                        int mediaSize = messageList.size();
                        String messageId = messageIds.get(j);
                        for (int i = mediaSize - 1; i >= 0; i--) {
                            if (messageId.equals(messageList.get(i).getMessageId())) {
                                messageList.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when no item matched or the conversation differs, so the adapter refresh and
        // empty check are always applied after the event.
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
        if (messageList == null || messageList.size() == 0) {
            fileContainer.setVisibility(View.GONE);
        }
        // Clears any sticky copy of this event so screens registering later do not replay the same
        // deletion.
        EventBus.getDefault().removeStickyEvent(DeleteMessageEventBusBean.class);
    }

    /**
     * Sticky, so a block posted before this screen registered still closes it on registration.
     * Removing the sticky event afterwards stops it from closing the next screen that registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void manageUsersAfterBlockUser(BlockStatusBean statusBean) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().removeStickyEvent(BlockStatusBean.class);
    }
    /**
     * Same close-and-clear handling as the block event, triggered by a report raised from the
     * profile detail screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void manageUsersAfterBlockUserProfile(UserProfileDetailActivityReportEvent statusBean) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().removeStickyEvent(UserProfileDetailActivityReportEvent.class);
    }
}
