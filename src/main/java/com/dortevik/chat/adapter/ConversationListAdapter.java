/*
 * Turns a shared list of ConversationDetailBean items into chat rows in a RecyclerView.
 * getItemViewType maps each item's numeric type and sender to a layout, onCreateViewHolder
 * inflates that layout into a holder, and onBindViewHolder fills it. Row kinds are date headers,
 * text with an optional translation, images, videos, voice notes, locations, deleted messages and
 * call notices, and most can carry a quoted-reply block drawn by the showSwipeReplay helpers.
 * Taps, long presses, and download or upload requests are passed out through OnSwipeClick and
 * ValueChangeListener instead of being handled here. Voice-note playback shares one
 * MediaPlayerUtils, the mSelectedPlayPosition reference and a Handler that polls progress every
 * 100 ms, while multi-select state is kept in sets of message ids that binding reads.
 */
package com.dortevik.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.audio.MediaPlayerUtils;
import com.dortevik.chat.bean.LocationBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.constants.Constants;
import com.dortevik.chat.customviews.CustomLiteModeMap;
import com.dortevik.chat.utils.FileUtils;
import com.dortevik.chat.utils.GlideUtils;
import com.dortevik.chat.utils.StringUtils;
import com.dortevik.chat.utils.ValidationUtils;
import com.dortevik.chat.utils.interfaces.ValueChangeListener;
import com.dortevik.utils.AppUtils;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * The adapter is typed to the base RecyclerView.ViewHolder, so onBindViewHolder tells rows apart
 * with instanceof and casts. The final else branch there treats any holder not matched earlier as
 * a ContentTypeChatViewHolder, so a new holder class needs its own instanceof branch before that
 * else.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are view-type ids returned by getItemViewType and matched in onCreateViewHolder. They
     * are separate from the bean's own type numbers. For example, bean type 2 sent by the
     * logged-in user maps to OUTGOING_VIEW_IMAGE, which is 5, and the same bean from the other
     * side maps to INCOMING_VIEW_IMAGE, which is 6.
     */
    private final int DATE_VIEW = 1;
    private final int OUTGOING_VIEW_CONTENT = 2;
    private final int INCOMING_VIEW_CONTENT = 3;
    private final int OUTGOING_VIEW_IMAGE = 5;
    private final int INCOMING_VIEW_IMAGE = 6;
    private final int INCOMING_VIEW_MULTIMEDIA_VIDEO = 7;
    private final int OUTGOING_VIEW_MULTIMEDIA_VIDEO = 8;
    private final int INCOMING_VIEW_MULTIMEDIA_AUDIO = 9;
    private final int OUTGOING_VIEW_MULTIMEDIA_AUDIO = 10;
    private final int INCOMING_VIEW_MULTIMEDIA_AUDIO_NOTE = 11;
    private final int OUTGOING_VIEW_MULTIMEDIA_AUDIO_NOTE = 12;
    private final int OUTGOING_VIEW_LOCATION = 13;
    private final int INCOMING_VIEW_LOCATION = 14;
    private final int OUTGOING_VIEW_MESSAGE_DELETED = 15;
    private final int INCOMING_VIEW_MESSAGE_DELETED = 16;
    private final int VIEW_MESSAGE_MISSED = 17;
    /**
     * Both audio branches overwrite this flag from the bound bean's isAudioPlaying, so it reflects
     * whichever audio row was bound most recently, not the player itself. toggleSelection returns
     * early while it is true.
     */
    private boolean ISAUDIOFILEPLAYING = false;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs the adapter. It runs the 100 ms progress-polling runnables, and
     * removeCallbacksAndMessages(null) clears every pending one at once before a new loop is
     * posted.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    private AppUtils appUtils;
    /**
     * Compared with "4" in the call-request branches to pick which request string is shown. It
     * stays empty until setLoggedInUserId sets it, so those rows use the non-"4" strings until
     * then.
     */
    private String userType = "";
    /**
     * One shared player from MediaPlayerUtils.getInstance. Every audio row loads, seeks, pauses
     * and resumes through this object, which is why starting a different note first resets the
     * previously selected bean.
     */
    private MediaPlayerUtils mediaPlayerUtils;
    /**
     * Stored by reference in the constructor, so addToFront and any change the owner makes to the
     * same list are seen directly. Every position passed to the notify calls and to get() indexes
     * into this list.
     */
    private List<ConversationDetailBean> mConversationList;
    private ValueChangeListener mValueChangeListener;
    /**
     * Holds the bean whose voice note is loaded in the shared player, and rows compare against it
     * with ==, not equals. A row whose bean is a different object is drawn with progress 0 and a
     * play icon, even if that object's contents are equal.
     */
    private ConversationDetailBean mSelectedPlayPosition;
    private OnSwipeClick onSwipeClickLisetener;
    /**
     * Holds the message ids chosen in multi-select. Binding shows a row's mMainLyt overlay when
     * the row's getMessageDefaultId is in this set. removeSelection replaces the set instead of
     * clearing it.
     */
    private HashSet<Long> mSelectedItemsIds;
    /**
     * Filled by manageSelectedViewType with the ids of selected items whose type is not 0.
     * isSelectedMessageContainsMediaType only checks whether this set is empty.
     */
    private HashSet<Long> mediaTypeSelection;
    /**
     * Holds the ids of selected items that have a non-zero type or were sent by the logged-in
     * user. It is emptied with clear() in removeSelection, unlike the other two sets, which are
     * replaced.
     */
    private HashSet<Long> mLanguageTranslation;
    /**
     * While true, the tap handlers on media covers and on the location map return before calling
     * the listener. This stops a tap during multi-select from opening the gallery or the location
     * view.
     */
    private boolean isActionModeEnable = false;
    private RecyclerView recyclerView;
    /**
     * Set by the incoming and outgoing seek-bar touch listeners to the bind-time position of the
     * row being touched. The incoming seek callbacks compare it with their own position, so only
     * the touched row drives the shared player.
     */
    private int position;
    private String mLoggedInUserId;
    private String mLoggedInUserImg;
    private String mReceiverUserImg;
    /**
     * Pixel sizes read once in the constructor and passed to GlideUtils.createRequestOptions when
     * outgoing images are loaded.
     */
    private int imageWidth, imageHeight;
    private String receiverName;
    private boolean isDeleteForEveryOneVisible;
    /**
     * This one flag is shared by all rows. It is set in onStartTrackingTouch and cleared in
     * onStopTrackingTouch. onProgressChanged seeks only while it is true, so the progress changes
     * made when the polling loop rebinds a row do not move the player.
     */
    private boolean isDragging =false;

    private int lastposition =0;

    /**
     * This constructor sets none of the fields that the four-argument constructor initialises,
     * such as the context, list, player, listener or selection sets. Those fields stay null until
     * something else assigns them, and the methods below read them.
     */
    public ConversationListAdapter() {

    }

    /**
     * The logged-in user's image is drawn on outgoing audio rows and the receiver's image on
     * incoming audio rows. A value that ValidationUtils.isFieldEmpty reports as empty falls back
     * to R.drawable.avatar_contact at bind time.
     */
    public void setUserProfileImg(String userImg, String receiverImg) {
        this.mLoggedInUserImg = userImg;
        this.mReceiverUserImg = receiverImg;
    }

    /**
     * Stores the list, swipe listener and RecyclerView, gets the shared player, and creates the
     * three selection sets. mLoggedInUserId is not set here, and getItemViewType and several bind
     * paths call equals on it, so setLoggedInUserId must run before the list is first laid out.
     */
    public ConversationListAdapter(Context mContext, List<ConversationDetailBean> mList, OnSwipeClick onSwipeClickLisetener, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.recyclerView = recyclerView;
        this.onSwipeClickLisetener = onSwipeClickLisetener;
        this.mConversationList = mList;
        mediaPlayerUtils = MediaPlayerUtils.getInstance(mContext);
        this.mSelectedItemsIds = new HashSet<>();
        this.mediaTypeSelection = new HashSet<>();
        this.mLanguageTranslation = new HashSet<>();
        // getDimensionPixelOffset converts each dimension to whole pixels for the current density,
        // truncating any fraction. The two values feed the outgoing image loads.
        imageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_200);
        imageHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_240);
        appUtils = new AppUtils();

    }

    /**
     * The listener receives requests from row handlers: gallery and shared-location views, codes
     * 109 and 110 from download and cancel controls, and the retry-upload and cancel-upload
     * constants. Each call comes with the view or null, the item, and an adapter position.
     */
    public void setValueChangeListener(ValueChangeListener mListener) {
        this.mValueChangeListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iView = null;
        // Turns off haptic feedback on the parent RecyclerView. This runs on every holder
        // creation, although the setting only needs to be applied once.
        parent.setHapticFeedbackEnabled(false);
        if (viewType == DATE_VIEW) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_date_header, parent, false);
            return new DateHeaderViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_CONTENT) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_message_left, parent, false);
            return new ContentTypeChatViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_IMAGE) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_image_left, parent, false);
            return new IncomingImageTypeChatViewHolder(iView);
        } else if (viewType == OUTGOING_VIEW_IMAGE) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_image_right, parent, false);
            return new OutgoingImageTypeChatViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_MULTIMEDIA_VIDEO) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_video_left, parent, false);
            return new IncomingVideoTypeChatViewHolder(iView);
        } else if (viewType == OUTGOING_VIEW_MULTIMEDIA_VIDEO) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_video_right, parent, false);
            return new OutgoingVideoTypeChatViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_MULTIMEDIA_AUDIO) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_audio_left, parent, false);
            return new IncomingAudioTypeChatViewHolder(iView);
        } else if (viewType == OUTGOING_VIEW_MULTIMEDIA_AUDIO) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_audio_right, parent, false);
            return new OutgoingAudioTypeChatViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_MULTIMEDIA_AUDIO_NOTE) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_voice_note_left, parent, false);
            return new IncomingAudioTypeChatViewHolder(iView);
        } else if (viewType == OUTGOING_VIEW_MULTIMEDIA_AUDIO_NOTE) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_voice_note_right, parent, false);
            return new OutgoingAudioTypeChatViewHolder(iView);
        } else if (viewType == OUTGOING_VIEW_LOCATION) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_location_right, parent, false);
            return new IncomingLocationTypeChatViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_LOCATION) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_location_left, parent, false);
            return new IncomingLocationTypeChatViewHolder(iView);
        } else if (viewType == INCOMING_VIEW_MESSAGE_DELETED) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_message_left_deleted, parent, false);
            return new MessageDeleteChatViewHolder(iView);
        } else if (viewType == OUTGOING_VIEW_MESSAGE_DELETED) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_message_right_deleted, parent, false);
            return new MessageDeleteChatViewHolder(iView);
        } else if (viewType == VIEW_MESSAGE_MISSED) {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_missed_call, parent, false);
            return new MissedCallViewHolder(iView);
        } else {
            iView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_row_message_right, parent, false);
            return new ContentTypeChatViewHolder(iView);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int mPosition) {
        // The listeners created below capture this bean as a final variable. A holder's old
        // listeners therefore keep pointing at the earlier item until this bind replaces them with
        // setOnClickListener or setOnLongClickListener.
        final ConversationDetailBean bean = mConversationList.get(mPosition);

        if (holder instanceof DateHeaderViewHolder) {
            DateHeaderViewHolder dateHolder = (DateHeaderViewHolder) holder;
            try {
                // Dots are removed before title-casing the header text. Any exception, such as one
                // from a null body, is printed, and the header then keeps whatever text the
                // recycled view already held.
                String dateTxt = appUtils.toTitleCase(bean.getBody().replace(".", ""));
                dateHolder.mDateTxt.setText(dateTxt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof MissedCallViewHolder) {
            int type;
            MissedCallViewHolder missedHolder = (MissedCallViewHolder) holder;
            type = bean.getType();
            // Long presses on both the inner viewLyt and the outer parent layout report the
            // bind-time position to onLongClickRaw. Returning false leaves the event unconsumed,
            // so the view's normal long-click handling still runs.
            missedHolder.viewLyt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);
                    return false;
                }
            });

            missedHolder.mParentViewLyt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // 7 missed voice call, 8 missed video call, 9 voice call request, 10 video call request
            switch (type) {
                case 7:
                    // Missed calls (7 and 8) get white text on a grey outline, and requests (9 and
                    // 10) get dark text on a green outline. Text colour, background and icon are
                    // set in every case, because a recycled holder may last have shown the other
                    // kind.
                    missedHolder.mMissedTxt.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    missedHolder.mParentViewLyt.setBackgroundResource(R.drawable.grey_stroke);
                    missedHolder.missedTypeImg.setImageResource(R.drawable.ic_missed_voice_call);
                    // The time suffix is normalised with literal, case-sensitive replacements. For
                    // example, "9:05 a. m." and "9:05 a.m." both become "9:05 AM", and "9:05 pm"
                    // becomes "9:05 PM". The same chain is repeated in the other branches that
                    // show a time, and the result is appended straight after the localized prefix
                    // string.
                    missedHolder.mMissedTxt.setText(mContext.getString(R.string.missed_voice_call_at)
                            + bean.getDate()
                            .replace("a. m.", "AM")
                            .replace("p. m.", "PM")
                            .replace("am", "AM")
                            .replace("pm", "PM")
                            .replace("a.m.", "AM")
                            .replace("p.m.", "PM"));
                    break;
                case 8:
                    missedHolder.mMissedTxt.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    missedHolder.mParentViewLyt.setBackgroundResource(R.drawable.grey_stroke);
                    missedHolder.missedTypeImg.setImageResource(R.drawable.ic_missed_video_call);
                    missedHolder.mMissedTxt.setText(mContext.getString(R.string.missed_video_call_at)
                            + bean.getDate()
                            .replace("a. m.", "AM")
                            .replace("p. m.", "PM")
                            .replace("am", "AM")
                            .replace("pm", "PM")
                            .replace("a.m.", "AM")
                            .replace("p.m.", "PM"));
                    break;
                case 9:
                    missedHolder.mParentViewLyt.setBackgroundResource(R.drawable.green_stroke);
                    missedHolder.missedTypeImg.setImageResource(R.drawable.ic_missed_voice_call);
                    missedHolder.mMissedTxt.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
                    // With userType "4", the row uses R.string.please_voice_call_me as the prefix,
                    // and any other value uses R.string.requested_voice_call_me_at. Only the text
                    // changes; the green outline and voice icon are the same either way.
                    if ("4".equals(userType)) {
                        missedHolder.mMissedTxt.setText(mContext.getString(R.string.please_voice_call_me)
                                + bean.getDate()
                                .replace("a. m.", "AM")
                                .replace("p. m.", "PM")
                                .replace("am", "AM")
                                .replace("pm", "PM")
                                .replace("a.m.", "AM")
                                .replace("p.m.", "PM"));
                    } else {
                        missedHolder.mMissedTxt.setText(mContext.getString(R.string.requested_voice_call_me_at)
                                + bean.getDate()
                                .replace("a. m.", "AM")
                                .replace("p. m.", "PM")
                                .replace("am", "AM")
                                .replace("pm", "PM")
                                .replace("a.m.", "AM")
                                .replace("p.m.", "PM"));
                    }
                    break;
                case 10:
                    missedHolder.mMissedTxt.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
                    missedHolder.mParentViewLyt.setBackgroundResource(R.drawable.green_stroke);
                    missedHolder.missedTypeImg.setImageResource(R.drawable.ic_missed_video_call);
                    // Same userType split as the voice request above, using the two video-call
                    // request strings instead.
                    if ("4".equals(userType)) {
                        missedHolder.mMissedTxt.setText(mContext.getString(R.string.please_video_call_me)
                                + bean.getDate()
                                .replace("a. m.", "AM")
                                .replace("p. m.", "PM")
                                .replace("am", "AM")
                                .replace("pm", "PM")
                                .replace("a.m.", "AM")
                                .replace("p.m.", "PM"));
                    } else {
                        missedHolder.mMissedTxt.setText(mContext.getString(R.string.requested_video_call_me_at)
                                + bean.getDate()
                                .replace("a. m.", "AM")
                                .replace("p. m.", "PM")
                                .replace("am", "AM")
                                .replace("pm", "PM")
                                .replace("a.m.", "AM")
                                .replace("p.m.", "PM"));
                    }
                    break;
            }
            // A tap on a call row sends the bean's type as the value, not the bean itself,
            // together with CONVERSATION_VIEW_MISSED. The position is read from the holder when
            // tapped, not captured at bind time.
            missedHolder.mParentViewLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mValueChangeListener.onValueChange(null, bean.getType()
                            , holder.getAdapterPosition()
                            , Constants.CONVERSATION_VIEW_MISSED);
                }
            });
            // The selection overlay follows whether the message id is in mSelectedItemsIds, and
            // the swipe overlay follows the bean's own swipe flag. Both are set to GONE explicitly
            // when not needed, so a recycled holder drops the previous item's overlays.
            missedHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId()))
                    ? View.VISIBLE
                    : View.GONE);
            missedHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected()
                    ? View.VISIBLE
                    : View.GONE);
        } else if (holder instanceof IncomingLocationTypeChatViewHolder) {

            IncomingLocationTypeChatViewHolder locationHolder = (IncomingLocationTypeChatViewHolder) holder;
            String latitude;
            String longitude;
            String description;
            latitude = bean.getLatitude();
            longitude = bean.getLongitude();
            description = bean.getLocationDetail();
            // A new LocationBean carries only the latitude and longitude strings into the row's
            // lite-mode map.
            final LocationBean locationBean = new LocationBean();
            locationBean.setLongitude(longitude);
            locationBean.setLatitude(latitude);
            locationHolder.mapHolder.bindView(locationBean);

            // The root layout and the map each register a long press. Because the map also has a
            // click listener, it takes the touch itself, so without its own long-press handler a
            // press on the map would not reach the root.
            locationHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            locationHolder.mapHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // Draws or hides the quoted-reply block. showSwipeReplayLocation calls equals on
            // getSwipeMessage and getSwipeMessageId, and this branch does not check them first, so
            // location items must carry non-null values for both.
            showSwipeReplayLocation(locationHolder,bean);
            locationHolder.replyLayoutRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwipeClickLisetener.onSwipeClick(mPosition);
                }
            });


            // The description is hidden when ValidationUtils reports it empty and is otherwise
            // shown with the new text, so a recycled holder does not show the previous item's
            // description.
            if (ValidationUtils.isFieldEmpty(description)) {
                locationHolder.descriptionTxt.setVisibility(View.GONE);
            } else {
                locationHolder.descriptionTxt.setVisibility(View.VISIBLE);
                locationHolder.descriptionTxt.setText(description);
            }
            locationHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
            // read status: 1 received by server, 2 delivered, 3 read, otherwise unsent
            int status = bean.getReadStatus();
            if (status == 1) {
                locationHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_server);
            } else if (status == 2) {
                locationHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_target);
            } else if (status == 3) {
                locationHolder.mStatusImg.setImageResource(R.drawable.message_got_read_receipt_from_target);
            } else {
                locationHolder.mStatusImg.setImageResource(R.drawable.message_unsent);
            }
            locationHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            locationHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);

            // Map taps are ignored during multi-select. Otherwise the whole bean is sent with
            // CONVERSATION_VIEW_SHARED_LOCATION and the current adapter position. The try/catch
            // prints any exception thrown inside the callback instead of letting it propagate.
            locationHolder.mapHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isActionModeEnable) {
                            return;
                        }
                        mValueChangeListener.onValueChange(null, bean, holder.getAdapterPosition(), Constants.CONVERSATION_VIEW_SHARED_LOCATION);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (holder instanceof IncomingVideoTypeChatViewHolder) {
            int isDownloaded;
            // The download state read here decides both the thumbnail style and which control
            // overlay appears further down.
            isDownloaded = bean.getIsFileDownloaded();
            final IncomingVideoTypeChatViewHolder videoHolder = (IncomingVideoTypeChatViewHolder) holder;

            // The long press is registered on the root and again on the cover image. The cover has
            // its own click listener, so it takes the touch and would otherwise swallow a long
            // press meant for the row.
            videoHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            videoHolder.mCoverImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // The thumbnail is stored in the bean as a Base64 string. A downloaded video (state 1)
            // shows the plain decoded bitmap, and every other state shows the blurred version from
            // FileUtils. A decoding failure is printed and the cover keeps its previous bitmap.
            String base64Str = bean.getVideoThumb();
            // download state: 1 downloaded, 3 retry, 6 downloading, otherwise not downloaded
            if (isDownloaded == 1) {
                try {
                    videoHolder.mCoverImg.setImageBitmap(FileUtils.convertBase64ToBitmap(base64Str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    videoHolder.mCoverImg.setImageBitmap(FileUtils.convertBase64ToBitmapBlur(base64Str));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            videoHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
            // The button first shows the file size taken from getBytes. The retry state below
            // overwrites it with the retry label, and because it is set again here on each bind, a
            // recycled holder does not keep the retry label.
            videoHolder.control_btn.setText(FileUtils.getFileSize(bean.getBytes()));
            // Downloaded: the control overlay is hidden, and tapping the cover opens the gallery
            // with the bean, unless multi-select is on.
            if (isDownloaded == 1) {
                videoHolder.control_frame.setVisibility(View.GONE);
                videoHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isActionModeEnable) {
                            return;
                        }
                        mValueChangeListener.onValueChange(null, bean, holder.getAdapterPosition(), Constants.CONVERSATION_VIEW_GALLERY);
                    }
                });

            } else if (isDownloaded == 3) {
                // Retry state. The button and the cover both send code 109, together with the item
                // re-read from the list at the tap-time adapter position. This means a row shifted
                // by insertions still passes its current item.
                videoHolder.cancel_download.setVisibility(View.GONE);
                videoHolder.donut_progress.setVisibility(View.GONE);
                videoHolder.control_frame.setVisibility(View.VISIBLE);
                videoHolder.control_btn.setText(mContext.getString(R.string.retry_caps));
                videoHolder.control_btn.setVisibility(View.VISIBLE);
                videoHolder.control_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mValueChangeListener.onValueChange(videoHolder.mCoverImg, mConversationList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 109);
                    }
                });
                videoHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mValueChangeListener.onValueChange(videoHolder.mCoverImg, mConversationList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 109);
                    }
                });
            } else if (isDownloaded == 6) {


                // Downloading state (6). The progress ring and cancel icon replace the size
                // button, and cancel sends code 110. The button's listener is set to null so the
                // listener from an earlier bind is dropped, and the cover still opens the gallery
                // outside multi-select.
                videoHolder.cancel_download.setVisibility(View.VISIBLE);
                videoHolder.donut_progress.setVisibility(View.VISIBLE);
                videoHolder.control_frame.setVisibility(View.VISIBLE);
                videoHolder.control_btn.setVisibility(View.GONE);
                videoHolder.cancel_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mValueChangeListener.onValueChange(videoHolder.mCoverImg, mConversationList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 110);
                    }
                });
                videoHolder.control_btn.setOnClickListener(null);
                videoHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isActionModeEnable) {
                            return;
                        }
                        mValueChangeListener.onValueChange(null, bean, holder.getAdapterPosition(), Constants.CONVERSATION_VIEW_GALLERY);
                    }
                });
            } else {
                // Any other state is treated as not downloaded. The size button is shown, and both
                // it and the cover ask for the download with code 109 and the tap-time item.
                videoHolder.cancel_download.setVisibility(View.GONE);
                videoHolder.donut_progress.setVisibility(View.GONE);
                videoHolder.control_frame.setVisibility(View.VISIBLE);
                videoHolder.control_btn.setVisibility(View.VISIBLE);
                videoHolder.control_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mValueChangeListener.onValueChange(videoHolder.mCoverImg, mConversationList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 109);
                    }
                });
                videoHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mValueChangeListener.onValueChange(videoHolder.mCoverImg, mConversationList.get(holder.getAdapterPosition()), holder.getAdapterPosition(), 109);
                    }
                });
            }

            // A tap on the quoted-reply block reports the bind-time mPosition to onSwipeClick.
            videoHolder.replyLayoutRightIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwipeClickLisetener.onSwipeClick(mPosition);
                }
            });

            // Called after the download controls are set up. showSwipeReplayVideo calls equals on
            // the swipe fields without a null check, so incoming videos need both fields to be
            // non-null.
            showSwipeReplayVideo(videoHolder,bean);
            videoHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            videoHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof IncomingAudioTypeChatViewHolder) {

            // Incoming voice-note rows are bound here. This covers the avatar, the seek bar and
            // its seek protocol, the play state against the shared player, and the download
            // controls chosen by getIsFileDownloaded.
            IncomingAudioTypeChatViewHolder viewHolder = (IncomingAudioTypeChatViewHolder) holder;
            viewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // The inner audio_relative area gets its own long-press handler. Its children, such as
            // the seek bar and play button, handle touches themselves, so a press there might not
            // reach the root's handler.
            viewHolder.audio_relative.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            showSwipeReplayAudio(viewHolder,bean);
            viewHolder.replyLayoutRightIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwipeClickLisetener.onSwipeClick(mPosition);
                }
            });

            // Incoming audio rows show the receiver's image set through setUserProfileImg. Glide
            // loads it with options built from R.drawable.avatar_contact, and when the value is
            // empty the avatar resource is set directly, so a recycled row does not keep an old
            // picture.
            if (!ValidationUtils.isFieldEmpty(mReceiverUserImg)) {
                Glide.with(mContext)
                        .load(mReceiverUserImg)
                        .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact))
                        .into(viewHolder.picture);
            } else {
                viewHolder.picture.setImageResource(R.drawable.avatar_contact);
            }

            int isDownloaded = bean.getIsFileDownloaded();
            // The bar's maximum starts as the stored duration cast to int. When this note starts
            // from the play button, the maximum is replaced with the player's file duration, so
            // values from getCurrentPosition fit the bar.
            viewHolder.mSeekbar.setMax((int) bean.getDuration());
            // While the note plays, the label shows the elapsed time from the last polled progress
            // and seeking is enabled on the bean. Otherwise the label shows the full duration.
            // Either way, this row's state overwrites the adapter-wide ISAUDIOFILEPLAYING.
            if (bean.isAudioPlaying == 1) {
                bean.setSeekToEnable(true);
                ISAUDIOFILEPLAYING = true;
                viewHolder.durationTxt.setText(MediaPlayerUtils.getTimeString(bean.getAudioCurrentProgress()));

            } else {
                bean.setSeekToEnable(false);
                ISAUDIOFILEPLAYING = false;
                viewHolder.durationTxt.setText(MediaPlayerUtils.getTimeString(bean.getDuration()));

            }
            // Records which row the finger is on. On ACTION_DOWN or ACTION_MOVE it asks the
            // RecyclerView not to intercept, so the drag is not taken over by list scrolling.
            // Returning false lets the SeekBar process the touch normally.
            viewHolder.mSeekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("SEEKBAR", "onTouch " + mPosition);
                    position = mPosition;
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });

            // Seeking has three steps. Starting a drag pauses the loaded note and sets isDragging.
            // Each progress change during the drag seeks and then pauses again. Stopping seeks to
            // the final position and resumes when the bean is still marked as playing.
            viewHolder.mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // Acts only when a drag is in progress, this is the row last touched, and its
                    // bean is the one loaded in the player. All three are needed because the
                    // listener also fires for progress set while binding and for rows that are not
                    // the loaded note.
                    if (isDragging && position == mPosition && mSelectedPlayPosition == bean) {
                            if (mediaPlayerUtils != null) {
                                mediaPlayerUtils.seekTo(seekBar.getProgress());
                                Log.d("SEEKBAR", "onProgressChanged " + seekBar.getProgress());
                            }
                            if (mediaPlayerUtils != null) {
                                mediaPlayerUtils.pause();
                            }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d("SEEKBAR", "onStartTrackingTouch " + seekBar.getProgress());

                    // A drag on a row whose note is not loaded does not pause the player, but it
                    // still sets the shared isDragging flag.
                    if (mediaPlayerUtils != null && position == mPosition && mSelectedPlayPosition == bean) {
                        mediaPlayerUtils.pause();
                    }
                    isDragging = true;

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                        if (mediaPlayerUtils != null && position == mPosition && mSelectedPlayPosition == bean) {
                            mediaPlayerUtils.seekTo(seekBar.getProgress());
                            Log.d("SEEKBAR", "onStopTrackingTouch " + seekBar.getProgress());
                        }

                    // Resuming depends on the bean's playing flag rather than on the player's
                    // state, so a note that was paused before the drag stays paused after it.
                    if (mediaPlayerUtils != null && bean.isAudioPlaying == 1) {
                        mediaPlayerUtils.playAudio();
                    }

                        isDragging = false;
                }
            });

            viewHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
            // A downloaded note shows the play control. Only the row whose bean is
            // mSelectedPlayPosition keeps its progress and gets the icon that matches its playing
            // flag. Any other row is reset to 0 with its flag cleared, which stops a recycled row
            // from showing another note as playing.
            if (isDownloaded == 1) {
                if (mSelectedPlayPosition != bean) {
                    viewHolder.mSeekbar.setProgress(0);
                    bean.setIsAudioPlaying(0);
                    viewHolder.playControl.setImageResource(R.drawable.inline_audio_play);
                } else {
                    viewHolder.mSeekbar.setProgress(bean.getAudioCurrentProgress());
                    viewHolder.playControl.setImageResource(bean.getIsAudioPlaying() == 1
                            ? R.drawable.inline_audio_pause
                            : R.drawable.inline_audio_play);
                }
                if (mSelectedPlayPosition != bean) {
                    viewHolder.mSeekbar.setProgress(0);
                }
                viewHolder.playControl.setVisibility(View.VISIBLE);
                viewHolder.startDownload.setVisibility(View.GONE);
                viewHolder.cancel_download.setVisibility(View.GONE);
                viewHolder.donut_progress.setVisibility(View.GONE);
                // A tap does one of three things. For a different note, it resets the previous
                // one, loads this file and starts polling. For the loaded note, it pauses if the
                // player is playing and resumes otherwise. In every case the row is then rebound
                // and this bean becomes mSelectedPlayPosition.
                viewHolder.playControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mSelectedPlayPosition != bean) {
                            // The previous note's flags are cleared and the whole list is rebound,
                            // so that note's row goes back to a play icon at position 0 before
                            // this one starts.
                            if (mSelectedPlayPosition != null) {
                                mSelectedPlayPosition.setIsAudioPlaying(0);
                                mSelectedPlayPosition.setAudioCurrentProgress(0);
                                notifyDataSetChanged();
                            }
                            viewHolder.playControl.setImageResource(R.drawable.inline_audio_pause);
                            bean.setIsAudioPlaying(1);
                            // onAudioPlay passes the bind-time position to the owner before the
                            // file is loaded, so it is called even if loading then fails.
                            onSwipeClickLisetener.onAudioPlay(mPosition);
                            try {
                                String path = bean.getLocalFilePath();
                                // changeFilePath switches the shared player to this note's local
                                // file. The bar's maximum is then read from the player, so polled
                                // positions map onto the bar.
                                mediaPlayerUtils.changeFilePath(path);
                                viewHolder.mSeekbar.setMax(mediaPlayerUtils.getFileDuration());
                                // Every pending runnable is removed before the new loop is posted,
                                // so an earlier loop does not keep running alongside it. The loop
                                // reads the player position every 100 ms, stores it on the bean
                                // and rebinds the row, and the rebind redraws both the bar and the
                                // elapsed-time label.
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int progress = mediaPlayerUtils.getCurrentPosition();
                                        bean.setAudioCurrentProgress(progress);
                                        notifyItemChanged(mPosition);
                                        Log.d("SEEKBAR", "Runnable " + progress);
                                        mHandler.postDelayed(this, 100);
                                    }
                                }, 100);
                                // When playback completes, the bean is reset to stopped at 0, the
                                // row is rebound, polling stops and the player's sensor is
                                // unregistered. A MediaPlayer keeps only one completion listener,
                                // so it is set again on every start and resume.
                                mediaPlayerUtils.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        bean.setIsAudioPlaying(0);
                                        bean.setAudioCurrentProgress(0);
                                        notifyItemChanged(mPosition);
                                        mHandler.removeCallbacksAndMessages(null);
                                        mediaPlayerUtils.unregisterSensor();
                                        Log.d("onCompletion ---- ", "onSensorChanged 1");
                                    }
                                });
                            } catch (Exception e) {
                                // If loading or starting fails, the bean is reset to stopped at 0
                                // and polling stops, so the row shows a play icon again.
                                // mSelectedPlayPosition is still set to this bean at the end of
                                // the handler.
                                bean.setIsAudioPlaying(0);
                                bean.setAudioCurrentProgress(0);
                                notifyItemChanged(mPosition);
                                mHandler.removeCallbacksAndMessages(null);
                                e.printStackTrace();
                            }
                        } else {
                            // For the note that is already loaded, the player's actual state
                            // decides between pause and resume. The pause path also stops polling,
                            // so the bar stays at the paused position.
                            if (mediaPlayerUtils.isMediaPlayerPlaying()) {
                                viewHolder.playControl.setImageResource(R.drawable.inline_audio_play);
                                mediaPlayerUtils.pause();
                                bean.setIsAudioPlaying(0);
                                mHandler.removeCallbacksAndMessages(null);

                            } else {
                                viewHolder.playControl.setImageResource(R.drawable.inline_audio_pause);
                                mediaPlayerUtils.playAudio();
                                bean.setIsAudioPlaying(1);
                                // On resume the bar jumps straight to the player's current
                                // position, and the new 100 ms loop keeps it moving from there.
                                viewHolder.mSeekbar.setProgress(mediaPlayerUtils.getCurrentPosition());
                                mediaPlayerUtils.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        bean.setIsAudioPlaying(0);
                                        bean.setAudioCurrentProgress(0);
                                        notifyItemChanged(mPosition);
                                        mHandler.removeCallbacksAndMessages(null);
                                        mediaPlayerUtils.unregisterSensor();
                                        Log.d("onCompletion ---- ", "onSensorChanged 2");
                                    }
                                });
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int progress = mediaPlayerUtils.getCurrentPosition();
                                        bean.setAudioCurrentProgress(progress);
                                        Log.d("SEEKBAR", "Runnable ---- 2" + progress);

                                        notifyItemChanged(mPosition);
                                        mHandler.postDelayed(this, 100);
                                    }
                                }, 100);
                            }
                        }
                        // This runs after whichever of the three cases was taken, so after any tap
                        // this bean is the selected note and the row is redrawn with its new icon.
                        notifyItemChanged(mPosition);
                        mSelectedPlayPosition = bean;
                    }
                });
            } else if (isDownloaded == 6) {


                // Downloading state (6). Only the progress ring and cancel icon show, and cancel
                // sends code 110 with the item at the tap-time position.
                viewHolder.cancel_download.setVisibility(View.VISIBLE);

                viewHolder.donut_progress.setVisibility(View.VISIBLE);

                viewHolder.playControl.setVisibility(View.GONE);
                viewHolder.startDownload.setVisibility(View.GONE);
                viewHolder.cancel_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This local mPosition shadows the bind-time parameter with the holder's
                        // current adapter position, so the item read from the list matches where
                        // the row is now.
                        final int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(view, mConversationList.get(mPosition), mPosition, 110);
                    }
                });
            } else {
                // Any other state shows a download icon in place of the play control. The icon
                // sends code 109 with the tap-time item.
                viewHolder.playControl.setVisibility(View.GONE);
                viewHolder.cancel_download.setVisibility(View.GONE);
                viewHolder.donut_progress.setVisibility(View.GONE);
                viewHolder.startDownload.setVisibility(View.VISIBLE);
                viewHolder.startDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(view, mConversationList.get(mPosition), mPosition, 109);
                    }
                });
            }
            viewHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            viewHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof MessageDeleteChatViewHolder) {
            // Deleted messages show only the time, a long press that reports the bind-time
            // position, and the two overlays.
            MessageDeleteChatViewHolder deleteHolder = (MessageDeleteChatViewHolder) holder;

                deleteHolder.mDateTimeTxt.setText(bean.getDate()
                        .replace("a. m.", "AM")
                        .replace("p. m.", "PM")
                        .replace("am", "AM")
                        .replace("pm", "PM")
                        .replace("a.m.", "AM")
                        .replace("p.m.", "PM"));

            deleteHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            deleteHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            deleteHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);

        } else if (holder instanceof OutgoingAudioTypeChatViewHolder) {

              // Outgoing voice-note rows work like the incoming branch, except that playback is
              // offered once the read status is non-zero. Unsent notes show upload controls
              // instead of download controls.
              final OutgoingAudioTypeChatViewHolder viewHolder = (OutgoingAudioTypeChatViewHolder) holder;

            viewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses are reported only for statuses 1, 2 and 3. Nothing is reported
                    // for status 0 or any other value, so the owner is not told about unsent
                    // notes.
                    int stats = bean.getReadStatus();

                    if (stats == 1 ||
                            stats == 2 ||
                            stats == 3){
                        onSwipeClickLisetener.onLongClickRaw(mPosition);
                    }

                    return false;
                }
            });

            // The audio area repeats the status check from the root handler, because its children
            // handle their own touches and a press there might not reach the root.
            viewHolder.audio_relative.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int stats = bean.getReadStatus();

                    if (stats == 1 ||
                            stats == 2 ||
                            stats == 3){
                        onSwipeClickLisetener.onLongClickRaw(mPosition);
                    }

                    return false;
                }
            });

            viewHolder.replyLayoutRightIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwipeClickLisetener.onSwipeClick(mPosition);
                }
            });

            // Here the reply block is drawn before the avatar and status. showSwipeReplayAudio's
            // outgoing path checks for null itself, so this call does not need a guard.
            showSwipeReplayAudio(viewHolder,bean);

            // Outgoing audio rows show the logged-in user's image, the counterpart of the receiver
            // image on incoming audio rows.
            if (!ValidationUtils.isFieldEmpty(mLoggedInUserImg)) {
                Glide.with(mContext)
                        .load(mLoggedInUserImg)
                        .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact))
                        .into(viewHolder.picture);
            } else {
                viewHolder.picture.setImageResource(R.drawable.avatar_contact);
            }

            viewHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
            int stats = bean.getReadStatus();

            // Uses the same initial maximum and label rules as the incoming row. In the outgoing
            // play path below, the maximum is not replaced with the player's file duration, so the
            // bar stays scaled to the stored duration.
            viewHolder.mSeekbar.setMax((int) bean.getDuration());
            if (bean.isAudioPlaying == 1) {
                bean.setSeekToEnable(true);
                ISAUDIOFILEPLAYING = true;
                viewHolder.durationTxt.setText(MediaPlayerUtils.getTimeString(bean.getAudioCurrentProgress()));

            } else {
                viewHolder.durationTxt.setText(MediaPlayerUtils.getTimeString(bean.getDuration()));
                bean.setSeekToEnable(false);
                ISAUDIOFILEPLAYING = false;
            }

            // Records the touched row and keeps the RecyclerView from intercepting the drag, as in
            // the incoming row. The outgoing seek callbacks below do not read the recorded
            // position.
            viewHolder.mSeekbar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("SEEKBAR", "onTouch " + mPosition);
                    position = mPosition;
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });

            viewHolder.mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // Unlike the incoming branch, the outgoing seekbar callbacks do not check the
                    // touched position; they act only when this row's note is the loaded one.
                    if (isDragging && mSelectedPlayPosition == bean) {
                            if (mediaPlayerUtils != null) {
                                mediaPlayerUtils.seekTo(seekBar.getProgress());
                                Log.d("SEEKBAR", "onProgressChanged " + seekBar.getProgress());
                            }
                            if (mediaPlayerUtils != null) {
                                mediaPlayerUtils.pause();
                            }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.d("SEEKBAR", "onStartTrackingTouch " + seekBar.getProgress());

                        // A drag pauses the player only when this row's bean is the loaded note.
                        // isDragging is set either way.
                        if (mediaPlayerUtils != null && mSelectedPlayPosition == bean) {
                            mediaPlayerUtils.pause();
                        }
                    isDragging = true;

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                        // The final seek happens only for the loaded note. Resuming again follows
                        // the bean's playing flag, so a note paused before the drag stays paused.
                        if (mediaPlayerUtils != null && mSelectedPlayPosition == bean) {
                            mediaPlayerUtils.seekTo(seekBar.getProgress());
                            Log.d("SEEKBAR", "onStopTrackingTouch " + seekBar.getProgress());
                        }

                        if (mediaPlayerUtils != null && bean.isAudioPlaying == 1) {
                            mediaPlayerUtils.playAudio();
                        }
                        isDragging = false;

                }
            });

            // A non-zero status counts as sent. The play control replaces the upload controls, and
            // the status icon follows the status, with 1 and any value other than 2 or 3 drawn as
            // received by the server.
            if (stats != 0) {
                // Rows whose bean is not the loaded note are reset to 0 with a play icon. The
                // loaded note keeps its polled progress and the icon matching its flag.
                if (mSelectedPlayPosition != bean) {
                    viewHolder.mSeekbar.setProgress(0);
                    bean.setIsAudioPlaying(0);
                    viewHolder.playControl.setImageResource(R.drawable.inline_audio_play);
                } else {
                    viewHolder.mSeekbar.setProgress(bean.getAudioCurrentProgress());
                    viewHolder.playControl.setImageResource(bean.getIsAudioPlaying() == 1
                            ? R.drawable.inline_audio_pause
                            : R.drawable.inline_audio_play);
                }

                viewHolder.playControl.setVisibility(View.VISIBLE);
                viewHolder.start_upload.setVisibility(View.GONE);
                viewHolder.cancel_upload.setVisibility(View.GONE);
                viewHolder.donut_progress.setVisibility(View.GONE);
                if (stats == 2) {
                    viewHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_target);
                } else if (stats == 3) {
                    viewHolder.mStatusImg.setImageResource(R.drawable.message_got_read_receipt_from_target);
                } else {
                    viewHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_server);
                }
                // Same three-way tap handling as the incoming note: load a different note, or
                // pause or resume the loaded one, then rebind and record this bean as the selected
                // note.
                viewHolder.playControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mSelectedPlayPosition != bean) {
                            // The previously loaded bean is reset and every row is rebound, so
                            // only the newly tapped row shows the pause icon afterwards.
                            if (mSelectedPlayPosition != null) {
                                mSelectedPlayPosition.setIsAudioPlaying(0);
                                mSelectedPlayPosition.setAudioCurrentProgress(0);
                                notifyDataSetChanged();
                            }
                            viewHolder.playControl.setImageResource(R.drawable.inline_audio_pause);
                            bean.setIsAudioPlaying(1);
                            onSwipeClickLisetener.onAudioPlay(mPosition);
                            try {
                                String path = bean.getLocalFilePath();
                                // An outgoing note with an empty local path is played from its
                                // secure URL instead. The incoming branch uses only the local
                                // path.
                                if (ValidationUtils.isFieldEmpty(path)) {
                                    path = bean.getSecureUrl();
                                }
                                mediaPlayerUtils.changeFilePath(path);
                                // Clears pending polling before posting a fresh 100 ms loop, which
                                // stores the player position on the bean and rebinds this row.
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int progress = mediaPlayerUtils.getCurrentPosition();
                                        bean.setAudioCurrentProgress(progress);
                                        notifyItemChanged(mPosition);
                                        mHandler.postDelayed(this, 100);
                                    }
                                }, 100);
                                // Completion resets the bean to stopped at 0, rebinds the row,
                                // stops polling and unregisters the sensor, the same as the
                                // incoming row.
                                mediaPlayerUtils.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        bean.setIsAudioPlaying(0);
                                        bean.setAudioCurrentProgress(0);
                                        notifyItemChanged(mPosition);
                                        mHandler.removeCallbacksAndMessages(null);
                                        mediaPlayerUtils.unregisterSensor();
                                        Log.d("onCompletion ---- ", "onSensorChanged 3");

                                    }
                                });
                            } catch (Exception e) {
                                // A failure while loading or starting resets the bean and stops
                                // polling, so the row falls back to a play icon.
                                bean.setIsAudioPlaying(0);
                                bean.setAudioCurrentProgress(0);
                                notifyItemChanged(mPosition);
                                mHandler.removeCallbacksAndMessages(null);
                                e.printStackTrace();
                            }
                        } else {
                            // For the loaded note, the player's state decides between pause and
                            // resume. The pause path here does not call
                            // removeCallbacksAndMessages.
                            if (mediaPlayerUtils.isMediaPlayerPlaying()) {
                                viewHolder.playControl.setImageResource(R.drawable.inline_audio_play);
                                mediaPlayerUtils.pause();
                                bean.setIsAudioPlaying(0);
                            } else {
                                viewHolder.playControl.setImageResource(R.drawable.inline_audio_pause);
                                mediaPlayerUtils.playAudio();
                                bean.setIsAudioPlaying(1);
                                viewHolder.mSeekbar.setProgress(mediaPlayerUtils.getCurrentPosition());
                                // The completion listener is installed again on resume, because
                                // the shared MediaPlayer keeps only the latest listener.
                                mediaPlayerUtils.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        bean.setIsAudioPlaying(0);
                                        bean.setAudioCurrentProgress(0);
                                        notifyItemChanged(mPosition);
                                        mHandler.removeCallbacksAndMessages(null);
                                        mediaPlayerUtils.unregisterSensor();
                                        Log.d("onCompletion ---- ", "onSensorChanged 4");

                                    }
                                });
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        int progress = mediaPlayerUtils.getCurrentPosition();
                                        bean.setAudioCurrentProgress(progress);
                                        notifyItemChanged(mPosition);
                                        mHandler.postDelayed(this, 100);
                                    }
                                }, 100);
                            }
                        }
                        // Runs after each tap case, so the tapped bean becomes
                        // mSelectedPlayPosition and its row is redrawn.
                        notifyItemChanged(mPosition);
                        mSelectedPlayPosition = bean;
                    }
                });
            } else {
                // Unsent note. isDownloaded chooses between a retry-upload icon, for any value
                // other than 0 and 5, and an upload progress ring, for 0 or 5.
                viewHolder.mStatusImg.setImageResource(R.drawable.message_unsent);
                int isDownloaded = bean.getIsFileDownloaded();
                if (isDownloaded != 0
                        && isDownloaded != 5) {
                    viewHolder.playControl.setVisibility(View.GONE);
                    viewHolder.start_upload.setVisibility(View.VISIBLE);
                    viewHolder.cancel_upload.setVisibility(View.GONE);
                    viewHolder.donut_progress.setVisibility(View.GONE);
                    // Retry sends CONVERSATION_RETRY_UPLOAD_REQUEST with the item at the tap-time
                    // adapter position.
                    viewHolder.start_upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int mPosition = holder.getAdapterPosition();
                            mValueChangeListener.onValueChange(v, mConversationList.get(mPosition), mPosition, Constants.CONVERSATION_RETRY_UPLOAD_REQUEST);
                        }
                    });
                } else {
                    viewHolder.playControl.setVisibility(View.GONE);
                    viewHolder.donut_progress.setVisibility(View.VISIBLE);
                    viewHolder.cancel_upload.setVisibility(View.GONE);
                    viewHolder.start_upload.setVisibility(View.GONE);
                    // The cancel listener sends CONVERSATION_CANCEL_UPLOAD_REQUEST with the item
                    // at the tap-time position.
                    viewHolder.cancel_upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int mPosition = holder.getAdapterPosition();
                            mValueChangeListener.onValueChange(v, mConversationList.get(mPosition), mPosition, Constants.CONVERSATION_CANCEL_UPLOAD_REQUEST);

                        }
                    });
                }
            }
            viewHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            viewHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof OutgoingVideoTypeChatViewHolder) {

            OutgoingVideoTypeChatViewHolder outgoingVideoHolder = (OutgoingVideoTypeChatViewHolder) holder;

            // Outgoing videos report long presses only for statuses 1 to 3, on both the root and
            // the cover, so unsent videos are not reported.
            outgoingVideoHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int stats = bean.getReadStatus();

                    if (stats == 1 ||
                            stats == 2 ||
                            stats == 3){
                        onSwipeClickLisetener.onLongClickRaw(mPosition);
                    }

                    return false;
                }
            });

            outgoingVideoHolder.mCoverImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int stats = bean.getReadStatus();

                    if (stats == 1 ||
                            stats == 2 ||
                            stats == 3){
                        onSwipeClickLisetener.onLongClickRaw(mPosition);
                    }

                    return false;
                }
            });

            // Same AM/PM normalisation of the time label as the other rows.
            outgoingVideoHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
            int status = bean.getReadStatus();

            outgoingVideoHolder.replyLayoutRightIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwipeClickLisetener.onSwipeClick(mPosition);
                }
            });

            // Decoding the Base64 thumbnail and drawing the reply block share one try block. If
            // decoding throws, the reply block is not drawn on this bind.
            try {

                String base64Str = bean.getVideoThumb();
                outgoingVideoHolder.mCoverImg.setImageBitmap(FileUtils.convertBase64ToBitmap(base64Str));

                showSwipeReplayVideo(outgoingVideoHolder,bean);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-zero status hides the upload overlay and lets the cover open the gallery
            // outside multi-select. The status icons used here are the _onmedia variants.
            if (status != 0) {
                outgoingVideoHolder.control_frame.setVisibility(View.GONE);
                outgoingVideoHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_server_onmedia);
                outgoingVideoHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isActionModeEnable) {
                            return;
                        }
                        int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(null, bean, mPosition, Constants.CONVERSATION_VIEW_GALLERY);
                    }
                });
                if (status == 2) {
                    outgoingVideoHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_target_onmedia);
                } else if (status == 3) {
                    outgoingVideoHolder.mStatusImg.setImageResource(R.drawable.message_got_read_receipt_from_target_onmedia);
                } else {
                    // For status 1, or any non-zero status other than 2 or 3, the item at the bind
                    // position is checked for a local file and for being sent by the logged-in
                    // user. If both hold, onVideoSendToServer receives that file, on every bind
                    // that reaches this point. Exceptions are caught so binding continues.
                    Log.d("VIDEOPATH", "" + status);
                    outgoingVideoHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_server_onmedia);
                    try {
                        if (mConversationList != null &&
                                mConversationList.get(mPosition).getLocalFilePath() != null && mConversationList.get(mPosition).getSenderId().equals(mLoggedInUserId)
                        ) {
                            onSwipeClickLisetener.onVideoSendToServer(mPosition, new File(mConversationList.get(mPosition).getLocalFilePath()));
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                // Status 0. The cover still opens the gallery outside multi-select, the icon shows
                // unsent, and both isDownloaded paths make the overlay visible.
                outgoingVideoHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isActionModeEnable) {
                            return;
                        }
                        int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(null, bean, mPosition, Constants.CONVERSATION_VIEW_GALLERY);
                    }
                });
                outgoingVideoHolder.mStatusImg.setImageResource(R.drawable.message_unsent_onmedia);
                int isDownloaded = bean.getIsFileDownloaded();
                if (isDownloaded != 0
                        && isDownloaded != 5) {
                    outgoingVideoHolder.control_frame.setVisibility(View.VISIBLE);
                } else {
                    outgoingVideoHolder.control_frame.setVisibility(View.VISIBLE);
                }
            }
            outgoingVideoHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            outgoingVideoHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof IncomingImageTypeChatViewHolder) {
            int isDownloaded;
            isDownloaded = bean.getIsFileDownloaded();
            // Incoming images switch on getIsFileDownloaded in the same way as incoming videos,
            // but load the cover through Glide from a local file or the secure URL rather than
            // from a Base64 thumbnail.
            final IncomingImageTypeChatViewHolder imageHolder = (IncomingImageTypeChatViewHolder) holder;

            imageHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // The cover has its own long-press handler, because its click listener makes it take
            // the touch away from the root.
            imageHolder.mCoverImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // The button shows the file size until the retry state replaces it with the retry
            // label.
            imageHolder.control_btn.setText(FileUtils.getFileSize(bean.getBytes()));
            imageHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));

            // The reply block is drawn only when at least one swipe field is non-null. When both
            // are null, the block's visibility is left as it was in the layout or from the
            // holder's previous bind.
            if (bean.getSwipeMessage() != null || bean.getSwipeMessageId() != null){
                showSwipeReplayImage(imageHolder,bean);
                imageHolder.replyLayoutRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwipeClickLisetener.onSwipeClick(mPosition);
                    }
                });
            }

            if (isDownloaded == 1) {
                imageHolder.control_frame.setVisibility(View.GONE);
                String url = "file://" + bean.getLocalFilePath();
                Glide.with(mContext).load(url)
                        .apply(GlideUtils.createRequestOptions())
                        .into(imageHolder.mCoverImg);
                imageHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isActionModeEnable) {
                            return;
                        }
                        int mPosition = holder.getAdapterPosition();

                        mValueChangeListener.onValueChange(null, bean, mPosition, Constants.CONVERSATION_VIEW_GALLERY);
                    }
                });

            } else if (isDownloaded == 3) {
                imageHolder.cancel_download.setVisibility(View.GONE);
                imageHolder.donut_progress.setVisibility(View.GONE);
                imageHolder.control_frame.setVisibility(View.VISIBLE);
                imageHolder.control_btn.setText(mContext.getString(R.string.retry_caps));
                imageHolder.control_btn.setVisibility(View.VISIBLE);
                // Retry state. The remote URL is loaded with GlideUtils.createRequestOptions(18,
                // 18) as the preview behind the retry button. The cover's click listener is
                // removed, so only the button responds.
                String coverURL = bean.getSecureUrl();
                Glide.with(mContext).load(coverURL)
                        .apply(GlideUtils.createRequestOptions(18, 18))
                        .into(imageHolder.mCoverImg);
                imageHolder.control_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(imageHolder.mCoverImg
                                , mConversationList.get(mPosition)
                                , holder.getAdapterPosition()
                                , 109);
                    }
                });
                imageHolder.mCoverImg.setOnClickListener(null);

            } else if (isDownloaded == 6) {

                imageHolder.cancel_download.setVisibility(View.VISIBLE);
                imageHolder.donut_progress.setVisibility(View.VISIBLE);
                imageHolder.control_frame.setVisibility(View.VISIBLE);
                imageHolder.control_btn.setVisibility(View.GONE);
                // Downloading state (6). The preview is loaded from the remote URL with the same
                // options as the retry state, cancel sends code 110, and the hidden button's
                // listener is removed.
                String coverURL = bean.getSecureUrl();
                Glide.with(mContext)
                        .load(coverURL)
                        .apply(GlideUtils.createRequestOptions(18, 18))
                        .into(imageHolder.mCoverImg);
                imageHolder.cancel_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(imageHolder.mCoverImg, mConversationList.get(mPosition),
                                holder.getAdapterPosition(), 110);
                    }
                });
                imageHolder.control_btn.setOnClickListener(null);
            } else {
                // Not downloaded. thumbnail(0.01f) makes Glide show a copy at one hundredth of the
                // full size first while the full request loads. The button asks for the download
                // with code 109, and the cover does not respond to taps.
                String coverURL = bean.getSecureUrl();
                imageHolder.cancel_download.setVisibility(View.GONE);
                imageHolder.donut_progress.setVisibility(View.GONE);
                imageHolder.control_frame.setVisibility(View.VISIBLE);
                imageHolder.control_btn.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(coverURL)
                        .thumbnail(0.01f)
                        .apply(GlideUtils.createRequestOptions(15, 15))
                        .into(imageHolder.mCoverImg);
                imageHolder.control_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(imageHolder.mCoverImg,
                                mConversationList.get(mPosition),
                                holder.getAdapterPosition(),
                                109);
                    }
                });
                imageHolder.mCoverImg.setOnClickListener(null);
            }
            imageHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            imageHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof OutgoingImageTypeChatViewHolder) {

           final OutgoingImageTypeChatViewHolder outgoingImageHolder = (OutgoingImageTypeChatViewHolder) holder;

            // Outgoing images report long presses only for statuses 1 to 3, on both the root and
            // the cover, like outgoing videos.
            outgoingImageHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int stats = bean.getReadStatus();

                    if (stats == 1 ||
                            stats == 2 ||
                            stats == 3){
                        onSwipeClickLisetener.onLongClickRaw(mPosition);
                    }
                    return false;
                }
            });

            outgoingImageHolder.mCoverImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int stats = bean.getReadStatus();

                    if (stats == 1 ||
                            stats == 2 ||
                            stats == 3){
                        onSwipeClickLisetener.onLongClickRaw(mPosition);
                    }
                    return false;
                }
            });

            // The local file is preferred when its path is set and the file exists on disk.
            // Otherwise the secure URL is used. Both loads use the same imageWidth and imageHeight
            // options.
            if (bean.getLocalFilePath() != null) {
                if (FileUtils.isFileExistInLocalStorage(bean.getLocalFilePath())) {
                    String localFilePath = "file://" + bean.getLocalFilePath();
                    Glide.with(mContext)
                            .load(localFilePath)
                            .apply(GlideUtils.createRequestOptions(imageWidth, imageHeight))
                            .into(outgoingImageHolder.mCoverImg);
                } else {
                    Glide.with(mContext)
                            .load(bean.getSecureUrl())
                            .apply(GlideUtils.createRequestOptions(imageWidth, imageHeight))
                            .into(outgoingImageHolder.mCoverImg);
                }
            } else {
                String url = bean.getSecureUrl();
                Glide.with(mContext)
                        .load(url)
                        .apply(GlideUtils.createRequestOptions(imageWidth, imageHeight))
                        .into(outgoingImageHolder.mCoverImg);
            }

            // The reply tap reports the bind-time position. The listener is attached whether or
            // not a reply block is drawn below.
            outgoingImageHolder.replyLayoutRightIR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSwipeClickLisetener.onSwipeClick(mPosition);
                }
            });

            if (bean.getSwipeMessage() != null || bean.getSwipeMessageId() != null){
                showSwipeReplayImage(outgoingImageHolder,bean);
            }

            // This branch trims the date before the AM/PM replacements; the other branches pass it
            // through untrimmed.
            outgoingImageHolder.mDateTimeTxt.setText(bean.getDate()
                    .trim()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
            int stats = bean.getReadStatus();
            // A non-zero status hides the overlay, and the cover opens the gallery with the item
            // re-read at the tap-time position.
            if (stats != 0) {
                outgoingImageHolder.control_frame.setVisibility(View.GONE);
                outgoingImageHolder.mCoverImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isActionModeEnable) {
                            return;
                        }
                        int mPosition = holder.getAdapterPosition();
                        mValueChangeListener.onValueChange(null, mConversationList.get(mPosition)
                                , mPosition
                                , Constants.CONVERSATION_VIEW_GALLERY);
                    }
                });
                if (stats == 2) {
                    outgoingImageHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_target_onmedia);
                } else if (stats == 3) {
                    outgoingImageHolder.mStatusImg.setImageResource(R.drawable.message_got_read_receipt_from_target_onmedia);
                } else {
                    // As with outgoing videos, status 1 or any other value apart from 2 and 3
                    // hands the local file to onVideoSendToServer on each such bind when the user
                    // sent the image.
                    outgoingImageHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_server_onmedia);
                    try {
                        if (mConversationList != null &&
                                mConversationList.get(mPosition).getLocalFilePath() != null && mConversationList.get(mPosition).getSenderId().equals(mLoggedInUserId)
                        ) {
                            onSwipeClickLisetener.onVideoSendToServer(mPosition, new File(mConversationList.get(mPosition).getLocalFilePath()));
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                // Unsent image. Any isDownloaded value other than 0 and 5 shows the overlay
                // without the progress ring, and 0 or 5 shows the ring and hides the button.
                outgoingImageHolder.mStatusImg.setImageResource(R.drawable.message_unsent_onmedia);
                int isDownloaded = bean.getIsFileDownloaded();
                if (isDownloaded != 0
                        && isDownloaded != 5) {
                    outgoingImageHolder.donut_progress.setVisibility(View.GONE);
                    outgoingImageHolder.control_frame.setVisibility(View.VISIBLE);
                } else {
                    outgoingImageHolder.control_btn.setVisibility(View.GONE);
                    outgoingImageHolder.donut_progress.setVisibility(View.VISIBLE);
                    outgoingImageHolder.control_frame.setVisibility(View.VISIBLE);
                }
            }
            outgoingImageHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            outgoingImageHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        } else {
            // Text rows are handled here. The cast works because every holder class created by
            // onCreateViewHolder has a branch above, and the only one left is
            // ContentTypeChatViewHolder.
            ContentTypeChatViewHolder contentHolder = (ContentTypeChatViewHolder) holder;
            contentHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onSwipeClickLisetener.onLongClickRaw(mPosition);

                    return false;
                }
            });

            // The emoji size comes from R.dimen.emoji_size_default and is set before setText, so
            // the new text uses that size.
            contentHolder.mMessageDescTxt.setEmojiSizeRes(R.dimen.emoji_size_default, false);
            // Newlines are turned into <br /> before the HTML conversion, because HTML rendering
            // would otherwise collapse them. For example, "hi\nthere" shows on two lines.
            String message = bean.getBody().replace("\n", "<br />");
            contentHolder.mMessageDescTxt.setText(StringUtils.setHtmlContent(message));
            contentHolder.mDateTimeTxt.setText(bean.getDate()
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM"));
                    // The translation and divider start hidden on each bind. They are shown again
                    // only in the branch below where a translation differs from the body.
                    contentHolder.mtranslateMessage.setVisibility(View.GONE);
            contentHolder.viewLine.setVisibility(View.GONE);
            // Translations are considered only for incoming messages marked as translated. The two
            // early branches keep them hidden when both translations are empty strings, or when
            // the body equals both translations.
            if (bean.getIsTranslated() == 1 && !mLoggedInUserId.equals(bean.getSenderId()) ) {
                if (bean.getMessageInSpanish().equals("") && bean.getMessageInEnglish().equals("")){
                    contentHolder.mtranslateMessage.setVisibility(View.GONE);
                    contentHolder.viewLine.setVisibility(View.GONE);
                } else if (bean.getBody().equals(bean.getMessageInSpanish()) && bean.getBody().equals(bean.getMessageInEnglish())) {
                    contentHolder.mtranslateMessage.setVisibility(View.GONE);
                    contentHolder.viewLine.setVisibility(View.GONE);
                } else {
                    contentHolder.mtranslateMessage.setVisibility(View.VISIBLE);
                    contentHolder.viewLine.setVisibility(View.VISIBLE);
                // current language 0 is English
                if (bean.getCurrentLanguage() == 0) {
                    // Shows the translation for the current language unless the body already
                    // equals it, in which case the other language is shown. For example, with
                    // language 0 and a body equal to getMessageInEnglish, the row shows
                    // getMessageInSpanish.
                    contentHolder.mtranslateMessage.setText(StringUtils.setHtmlContent(bean.getMessageInEnglish()));
                    if (bean.getBody().equals(bean.getMessageInEnglish())) {
                        contentHolder.mtranslateMessage.setText(StringUtils.setHtmlContent(bean.getMessageInSpanish()));
                    }
                } else {
                    contentHolder.mtranslateMessage.setText(StringUtils.setHtmlContent(bean.getMessageInSpanish()));
                    if (bean.getBody().equals(bean.getMessageInSpanish())) {
                        contentHolder.mtranslateMessage.setText(StringUtils.setHtmlContent(bean.getMessageInEnglish()));
                    }
                }
            }

            } else {
                contentHolder.mtranslateMessage.setVisibility(View.GONE);
                contentHolder.viewLine.setVisibility(View.GONE);
            }
            int stats = bean.getReadStatus();

            // When either swipe field is non-null, the reply block is hidden if either one is the
            // empty string, and is otherwise drawn by showSwipeReplayLayout.
            if (bean.getSwipeMessage() != null || bean.getSwipeMessageId() != null) {

                if (bean.getSwipeMessage().equals("") || bean.getSwipeMessageId().equals("")){
                    contentHolder.replyLayoutRight.setVisibility(View.GONE);
                }else {
                    showSwipeReplayLayout(contentHolder,bean);
                }

                contentHolder.replyLayoutRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSwipeClickLisetener.onSwipeClick(mPosition);
                    }
                });
            }


            // Same status-to-icon mapping as the location row, so any status other than 1, 2 or 3
            // shows the unsent icon.
            if (stats == 1) {
                contentHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_server);
            } else if (stats == 2) {
                contentHolder.mStatusImg.setImageResource(R.drawable.message_got_receipt_from_target);
            } else if (stats == 3) {
                contentHolder.mStatusImg.setImageResource(R.drawable.message_got_read_receipt_from_target);
            } else {
                contentHolder.mStatusImg.setImageResource(R.drawable.message_unsent);
            }
            contentHolder.mMainLyt.setVisibility(mSelectedItemsIds.contains(Long.valueOf(bean.getMessageDefaultId())) ? View.VISIBLE : View.GONE);
            contentHolder.mMainLytSwipe.setVisibility(bean.isSwipeSelected() ? View.VISIBLE : View.GONE);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showSwipeReplayLayout(ContentTypeChatViewHolder holderContent, ConversationDetailBean bean) {
        if (bean.getSwipeMessage() != null && bean.getSwipeMessageId() != null) {
            // The block is hidden here only when both fields are empty. The caller has already
            // hidden it when either field is empty, and in that case does not call this method.
            if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")) {
                holderContent.replyLayoutRight.setVisibility(View.GONE);
            } else {
                holderContent.replyLayoutRight.setVisibility(View.VISIBLE);
                holderContent.replyMsg.setVisibility(View.GONE);
                holderContent.locationAudioLayout.setVisibility(View.GONE);
                holderContent.imageReply.setVisibility(View.GONE);
                holderContent.txtLocationAudio.setVisibility(View.GONE);
                holderContent.customLiteModeMap.setVisibility(View.GONE);
                // The reply author is decided by the quoted message's (swipe) sender id.
                if (mLoggedInUserId.equals(bean.getSwipeSenderId())) {
                    holderContent.replyBy.setText(mContext.getString(R.string.you));
                } else {
                    holderContent.replyBy.setText(receiverName);
                }

                // startsWith compares only the leading word of the MIME type, so "image/jpeg" and
                // "image/png" both take this branch.
                if (bean.getSwipeMimeType().startsWith("image")) {

                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                    showSwipeReplyText(holderContent, bean);
                } else if (bean.getSwipeMimeType().startsWith("video")) {
                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    // The label adds the quoted item's duration in parentheses, formatted by
                    // MediaPlayerUtils.getTimeString, after the localized video string.
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.video) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                    showSwipeReplyText(holderContent, bean);
                } else if (bean.getSwipeMimeType().startsWith("location")) {
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                    // The quoted location's coordinates go into a new LocationBean for the reply
                    // block's own map view, which is separate from any map in the row itself.
                    LocationBean locationBean = new LocationBean();
                    locationBean.setLongitude(bean.getSwipeLongitude());
                    locationBean.setLatitude(bean.getSwipeLatitude());
                    holderContent.customLiteModeMap.bindView(locationBean);
                    holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                } else if (bean.getSwipeMimeType().startsWith("audio")) {
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                } else {
                    // A quote with any other MIME type is treated as text, and the quoted message
                    // is shown as plain text.
                    holderContent.replyMsg.setText(bean.getSwipeMessage());
                    holderContent.replyMsg.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showSwipeReplayImage(RecyclerView.ViewHolder holder, ConversationDetailBean bean) {
        if (holder instanceof IncomingImageTypeChatViewHolder){
            IncomingImageTypeChatViewHolder holderContent = (IncomingImageTypeChatViewHolder) holder;
            if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
                holderContent.replyLayoutRight.setVisibility(View.GONE);
                // The incoming variant also hides the separate view along with the block. The
                // outgoing variant below shows that view again when it draws the block.
                holderContent.view.setVisibility(View.GONE);
            }else {
                holderContent.replyLayoutRight.setVisibility(View.VISIBLE);
                holderContent.replyMsg.setVisibility(View.GONE);
                holderContent.locationAudioLayout.setVisibility(View.GONE);
                holderContent.imageReply.setVisibility(View.GONE);
                holderContent.txtLocationAudio.setVisibility(View.GONE);
                holderContent.customLiteModeMap.setVisibility(View.GONE);
                if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                    holderContent.replyBy.setText(mContext.getString(R.string.you));
                }else {
                        holderContent.replyBy.setText(receiverName);
                }


                if (bean.getSwipeMimeType().startsWith("image")){

                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                    // Image and video quotes load their preview through
                    // showSwipeReplyImageIncoming, which tries the local path first and then the
                    // remote URL.
                    showSwipeReplyImageIncoming(holderContent, bean);
                }else if (bean.getSwipeMimeType().startsWith("video")){
                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.video)+ " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                    showSwipeReplyImageIncoming(holderContent, bean);
                }else if (bean.getSwipeMimeType().startsWith("location")){
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                    LocationBean locationBean = new LocationBean();
                    locationBean.setLongitude(bean.getSwipeLongitude());
                    locationBean.setLatitude(bean.getSwipeLatitude());
                    holderContent.customLiteModeMap.bindView(locationBean);
                    holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                }else if (bean.getSwipeMimeType().startsWith("audio")){
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio)+ " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                } else {
                    holderContent.replyMsg.setText(bean.getSwipeMessage());
                    holderContent.replyMsg.setVisibility(View.VISIBLE);
                }

            }
        } else if (holder instanceof  OutgoingImageTypeChatViewHolder){
            OutgoingImageTypeChatViewHolder holderContent = (OutgoingImageTypeChatViewHolder) holder;
            // Outgoing images use replyLayoutRightIR, the reply_layout_ir view, and set the extra
            // view's visibility in both the hide and show paths.
            if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
                holderContent.replyLayoutRightIR.setVisibility(View.GONE);
                holderContent.view.setVisibility(View.GONE);
            }else {
                holderContent.replyLayoutRightIR.setVisibility(View.VISIBLE);
                holderContent.view.setVisibility(View.VISIBLE);
                holderContent.replyMsg.setVisibility(View.GONE);
                holderContent.locationAudioLayout.setVisibility(View.GONE);
                holderContent.imageReply.setVisibility(View.GONE);
                holderContent.txtLocationAudio.setVisibility(View.GONE);
                holderContent.customLiteModeMap.setVisibility(View.GONE);
                if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                    holderContent.replyBy.setText(mContext.getString(R.string.you));
                }else {
                        holderContent.replyBy.setText(receiverName);
                }


                if (bean.getSwipeMimeType().startsWith("image")){

                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                    // The preview for outgoing image rows is loaded through
                    // showSwipeReplyImageOutgoing, which follows the same local-then-remote rule.
                    showSwipeReplyImageOutgoing(holderContent, bean);
                }else if (bean.getSwipeMimeType().startsWith("video")){
                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.video)+ " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                    showSwipeReplyImageOutgoing(holderContent, bean);

                }else if (bean.getSwipeMimeType().startsWith("location")){
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                    LocationBean locationBean = new LocationBean();
                    locationBean.setLongitude(bean.getSwipeLongitude());
                    locationBean.setLatitude(bean.getSwipeLatitude());
                    holderContent.customLiteModeMap.bindView(locationBean);
                    holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                }else if (bean.getSwipeMimeType().startsWith("audio")){

                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio)+ " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                } else {
                    holderContent.replyMsg.setText(bean.getSwipeMessage());
                    holderContent.replyMsg.setVisibility(View.VISIBLE);
                    holderContent.view.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showSwipeReplayVideo(RecyclerView.ViewHolder holder, ConversationDetailBean bean) {
        if (holder instanceof IncomingVideoTypeChatViewHolder){
            IncomingVideoTypeChatViewHolder holderContent = (IncomingVideoTypeChatViewHolder) holder;
            if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
                holderContent.replyLayoutRightIR.setVisibility(View.GONE);
                holderContent.view.setVisibility(View.GONE);
            }else {
                holderContent.replyLayoutRightIR.setVisibility(View.VISIBLE);
                holderContent.replyMsg.setVisibility(View.GONE);
                holderContent.locationAudioLayout.setVisibility(View.GONE);
                holderContent.imageReply.setVisibility(View.GONE);
                holderContent.txtLocationAudio.setVisibility(View.GONE);
                holderContent.customLiteModeMap.setVisibility(View.GONE);
                if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                    holderContent.replyBy.setText(mContext.getString(R.string.you));
                }else {
                    holderContent.replyBy.setText(receiverName);
                }

                if (bean.getSwipeMimeType().startsWith("image")){

                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                    if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                        String localFilePath = "file://" + bean.getSwipeMessage();
                        Glide.with(mContext)
                                .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    } else {
                        Glide.with(mContext)
                                .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    }
                }else if (bean.getSwipeMimeType().startsWith("video")){
                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    // The video label adds the quoted duration from getSwipeDuration, formatted by
                    // getTimeString.
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.video) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                    if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                        String localFilePath = "file://" + bean.getSwipeMessage();
                        Glide.with(mContext)
                                .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    } else {
                        Glide.with(mContext)
                                .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    }
                }else if (bean.getSwipeMimeType().startsWith("location")){
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                    LocationBean locationBean = new LocationBean();
                    locationBean.setLongitude(bean.getSwipeLongitude());
                    locationBean.setLatitude(bean.getSwipeLatitude());
                    holderContent.customLiteModeMap.bindView(locationBean);
                    holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                }else if (bean.getSwipeMimeType().startsWith("audio")){

                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                } else {
                    holderContent.replyMsg.setText(bean.getSwipeMessage());
                    holderContent.replyMsg.setVisibility(View.VISIBLE);
                }

            }
        } else if (holder instanceof OutgoingVideoTypeChatViewHolder){
            OutgoingVideoTypeChatViewHolder holderContent = (OutgoingVideoTypeChatViewHolder) holder;
            // The outgoing video variant hides both the reply layout and the extra view when both
            // swipe fields are empty.
            if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
                holderContent.replyLayoutRightIR.setVisibility(View.GONE);
                holderContent.view.setVisibility(View.GONE);
            }else {
                holderContent.replyLayoutRightIR.setVisibility(View.VISIBLE);
                holderContent.replyMsg.setVisibility(View.GONE);
                holderContent.locationAudioLayout.setVisibility(View.GONE);
                holderContent.imageReply.setVisibility(View.GONE);
                holderContent.txtLocationAudio.setVisibility(View.GONE);
                holderContent.customLiteModeMap.setVisibility(View.GONE);
                if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                    holderContent.replyBy.setText(mContext.getString(R.string.you));
                }else {
                    holderContent.replyBy.setText(receiverName);
                }

                if (bean.getSwipeMimeType().startsWith("image")){

                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                    if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                        String localFilePath = "file://" + bean.getSwipeMessage();
                        Glide.with(mContext)
                                .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    } else {
                        Glide.with(mContext)
                                .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    }
                }else if (bean.getSwipeMimeType().startsWith("video")){
                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.video) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                    if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                        String localFilePath = "file://" + bean.getSwipeMessage();
                        Glide.with(mContext)
                                .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    } else {
                        Glide.with(mContext)
                                .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    }
                }else if (bean.getSwipeMimeType().startsWith("location")){
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                    LocationBean locationBean = new LocationBean();
                    locationBean.setLongitude(bean.getSwipeLongitude());
                    locationBean.setLatitude(bean.getSwipeLatitude());
                    holderContent.customLiteModeMap.bindView(locationBean);
                    holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                }else if (bean.getSwipeMimeType().startsWith("audio")){

                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                } else {
                    // Text quotes in outgoing video rows also show the extra view alongside the
                    // quoted text.
                    holderContent.replyMsg.setText(bean.getSwipeMessage());
                    holderContent.replyMsg.setVisibility(View.VISIBLE);
                    holderContent.view.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showSwipeReplayAudio(RecyclerView.ViewHolder holder, ConversationDetailBean bean) {
        if (holder instanceof IncomingAudioTypeChatViewHolder){
            IncomingAudioTypeChatViewHolder holderContent = (IncomingAudioTypeChatViewHolder) holder;
            if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
                holderContent.replyLayoutRightIR.setVisibility(View.GONE);
            }else {
                holderContent.replyLayoutRightIR.setVisibility(View.VISIBLE);
                holderContent.replyMsg.setVisibility(View.GONE);
                holderContent.locationAudioLayout.setVisibility(View.GONE);
                holderContent.imageReply.setVisibility(View.GONE);
                holderContent.txtLocationAudio.setVisibility(View.GONE);
                holderContent.customLiteModeMap.setVisibility(View.GONE);
                if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                    holderContent.replyBy.setText(mContext.getString(R.string.you));
                }else {
                    holderContent.replyBy.setText(receiverName);
                }

                if (bean.getSwipeMimeType().startsWith("image")){

                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                    // Same local-then-remote preview loading as the video rows, drawn into the
                    // audio row's imageReply view.
                    if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                        String localFilePath = "file://" + bean.getSwipeMessage();
                        Glide.with(mContext)
                                .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    } else {
                        Glide.with(mContext)
                                .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    }
                }else if (bean.getSwipeMimeType().startsWith("video")){
                    holderContent.imageReply.setVisibility(View.VISIBLE);
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.video) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                    if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                        String localFilePath = "file://" + bean.getSwipeMessage();
                        Glide.with(mContext)
                                .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    } else {
                        Glide.with(mContext)
                                .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                .into(holderContent.imageReply);
                    }
                }else if (bean.getSwipeMimeType().startsWith("location")){
                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                    LocationBean locationBean = new LocationBean();
                    locationBean.setLongitude(bean.getSwipeLongitude());
                    locationBean.setLatitude(bean.getSwipeLatitude());
                    holderContent.customLiteModeMap.bindView(locationBean);
                    holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                }else if (bean.getSwipeMimeType().startsWith("audio")){

                    holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                    holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                    holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                } else {
                    holderContent.replyMsg.setText(bean.getSwipeMessage());
                    holderContent.replyMsg.setVisibility(View.VISIBLE);
                }

            }
        } else if (holder instanceof OutgoingAudioTypeChatViewHolder){
            OutgoingAudioTypeChatViewHolder holderContent = (OutgoingAudioTypeChatViewHolder) holder;
            // The reply block is left untouched when both swipe fields are null. When exactly one
            // is null, the equals calls just below still run on both fields.
            if (bean.getSwipeMessage() != null || bean.getSwipeMessageId() != null) {
                if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
                    holderContent.replyLayoutRightIR.setVisibility(View.GONE);
                }else {
                    holderContent.replyLayoutRightIR.setVisibility(View.VISIBLE);
                    holderContent.replyMsg.setVisibility(View.GONE);
                    holderContent.locationAudioLayout.setVisibility(View.GONE);
                    holderContent.imageReply.setVisibility(View.GONE);
                    holderContent.txtLocationAudio.setVisibility(View.GONE);
                    holderContent.customLiteModeMap.setVisibility(View.GONE);
                    if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                        holderContent.replyBy.setText(mContext.getString(R.string.you));
                    }else {
                        holderContent.replyBy.setText(receiverName);
                    }


                    if (bean.getSwipeMimeType().startsWith("image")){

                        holderContent.imageReply.setVisibility(View.VISIBLE);
                        holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                        holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                        if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                            String localFilePath = "file://" + bean.getSwipeMessage();
                            Glide.with(mContext)
                                    .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                    .into(holderContent.imageReply);
                        } else {
                            Glide.with(mContext)
                                    .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                    .into(holderContent.imageReply);
                        }
                    }else if (bean.getSwipeMimeType().startsWith("video")){
                        holderContent.imageReply.setVisibility(View.VISIBLE);
                        holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setText(mContext.getString(R.string.video) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                        holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                        if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
                            String localFilePath = "file://" + bean.getSwipeMessage();
                            Glide.with(mContext)
                                    .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                                    .into(holderContent.imageReply);
                        } else {
                            Glide.with(mContext)
                                    .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                                    .into(holderContent.imageReply);
                        }
                    }else if (bean.getSwipeMimeType().startsWith("location")){
                        holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                        holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                        LocationBean locationBean = new LocationBean();
                        locationBean.setLongitude(bean.getSwipeLongitude());
                        locationBean.setLatitude(bean.getSwipeLatitude());
                        holderContent.customLiteModeMap.bindView(locationBean);
                        holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

                    }else if (bean.getSwipeMimeType().startsWith("audio")){

                        holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                        holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio) + " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                        holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
                    } else {
                        holderContent.replyMsg.setText(bean.getSwipeMessage());
                        holderContent.replyMsg.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showSwipeReplayLocation(IncomingLocationTypeChatViewHolder holderContent, ConversationDetailBean bean) {
        if (bean.getSwipeMessage().equals("") && bean.getSwipeMessageId().equals("")){
            holderContent.replyLayoutRight.setVisibility(View.GONE);
        }else {
            holderContent.replyLayoutRight.setVisibility(View.VISIBLE);
            holderContent.replyMsg.setVisibility(View.GONE);
            holderContent.locationAudioLayout.setVisibility(View.GONE);
            holderContent.imageReply.setVisibility(View.GONE);
            holderContent.txtLocationAudio.setVisibility(View.GONE);
            holderContent.customLiteModeMap.setVisibility(View.GONE);
            if (mLoggedInUserId.equals(bean.getSwipeSenderId())){
                holderContent.replyBy.setText(mContext.getString(R.string.you));
            }else {
                holderContent.replyBy.setText(receiverName);
            }

            if (bean.getSwipeMimeType().startsWith("image")){

                holderContent.imageReply.setVisibility(View.VISIBLE);
                holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setText(mContext.getString(R.string.photo));
                holderContent.imageLocationAudio.setImageResource(R.drawable.ic_photo_18dp);
                showSwipeReplyLocation(holderContent, bean);
            }else if (bean.getSwipeMimeType().startsWith("video")){
                holderContent.imageReply.setVisibility(View.VISIBLE);
                holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setText(mContext.getString(R.string.video)+ " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                holderContent.imageLocationAudio.setImageResource(R.drawable.ic_swipe_video_18dp);
                showSwipeReplyLocation(holderContent, bean);
            }else if (bean.getSwipeMimeType().startsWith("location")){
                holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                holderContent.customLiteModeMap.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setText(mContext.getString(R.string.location_));

                // Binds the quoted location's coordinates into the quote's own map view, separate
                // from the row's main map.
                LocationBean locationBean = new LocationBean();
                locationBean.setLongitude(bean.getSwipeLongitude());
                locationBean.setLatitude(bean.getSwipeLatitude());
                holderContent.customLiteModeMap.bindView(locationBean);
                holderContent.imageLocationAudio.setImageResource(R.drawable.msg_status_location);

            }else if (bean.getSwipeMimeType().startsWith("audio")){
                holderContent.locationAudioLayout.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setVisibility(View.VISIBLE);
                holderContent.txtLocationAudio.setText(mContext.getString(R.string.audio)+ " (" + MediaPlayerUtils.getTimeString(bean.getSwipeDuration()) + ")");
                holderContent.imageLocationAudio.setImageResource(R.drawable.ic_headset_black_18dp);
            } else {
                holderContent.replyMsg.setText(bean.getSwipeMessage());
                holderContent.replyMsg.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Loads the quote preview for a location row, from the local copy if the file exists and
     * otherwise from the remote URL. The three helpers below use the same logic and differ only in
     * the holder type.
     */
    private void showSwipeReplyLocation(IncomingLocationTypeChatViewHolder holder, ConversationDetailBean bean) {
        if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
            String localFilePath = "file://" + bean.getSwipeMessage();
            Glide.with(mContext)
                    .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holder.imageReply);
        } else {
            Glide.with(mContext)
                    .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holder.imageReply);
        }
    }

    /**
     * Quote preview for text rows. getSwipeMessage is read as a file path first, with
     * getSwipeSecureUrl as the fallback.
     */
    private void showSwipeReplyText(ContentTypeChatViewHolder holderContent, ConversationDetailBean bean) {
        if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
            String localFilePath = "file://" + bean.getSwipeMessage();
            Glide.with(mContext)
                    .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holderContent.imageReply);
        } else {
            Glide.with(mContext)
                    .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holderContent.imageReply);
        }
    }

    /**
     * Quote preview for incoming image rows, using the same local-then-remote rule.
     */
    private void showSwipeReplyImageIncoming(IncomingImageTypeChatViewHolder holder, ConversationDetailBean bean) {
        if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
            String localFilePath = "file://" + bean.getSwipeMessage();
            Glide.with(mContext)
                    .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holder.imageReply);
        } else {
            Glide.with(mContext)
                    .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holder.imageReply);
        }
    }

    /**
     * Quote preview for outgoing image rows, using the same local-then-remote rule.
     */
    private void showSwipeReplyImageOutgoing(OutgoingImageTypeChatViewHolder holder, ConversationDetailBean bean) {
        if (FileUtils.isFileExistInLocalStorage(bean.getSwipeMessage())) {
            String localFilePath = "file://" + bean.getSwipeMessage();
            Glide.with(mContext)
                    .load(localFilePath).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holder.imageReply);
        } else {
            Glide.with(mContext)
                    .load(bean.getSwipeSecureUrl()).apply(GlideUtils.createRequestOptions(40, 40))
                    .into(holder.imageReply);
        }
    }

    @Override
    public int getItemCount() {
        return mConversationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ConversationDetailBean bean = mConversationList.get(position);
        int type = bean.getType();
        String senderId = bean.getSenderId();
        // message types: 1 date, 2 image, 3 video, 4 voice note, 5 location, 6 deleted, 7-10 calls
        if (type == 1) {
            return DATE_VIEW;
        } else {
            // equals is called on mLoggedInUserId, so it must be set before the list is laid out.
            // A null senderId just counts as incoming.
            if (mLoggedInUserId.equals(senderId)) {
                if (type == 2) {
                    return OUTGOING_VIEW_IMAGE;
                } else if (type == 3) {
                    return OUTGOING_VIEW_MULTIMEDIA_VIDEO;
                } else if (type == 4) {
                    return OUTGOING_VIEW_MULTIMEDIA_AUDIO_NOTE;
                } else if (type == 5) {
                    return OUTGOING_VIEW_LOCATION;
                } else if (type == 6) {
                    return OUTGOING_VIEW_MESSAGE_DELETED;
                }  else if (type == 7 ||
                        type == 8 ||
                        type == 9 ||
                        type == 10) {
                    return VIEW_MESSAGE_MISSED;
                }else {
                    return OUTGOING_VIEW_CONTENT;
                }
            } else {
                if (type == 2) {
                    return INCOMING_VIEW_IMAGE;
                } else if (type == 3) {
                    return INCOMING_VIEW_MULTIMEDIA_VIDEO;
                } else if (type == 4) {
                    return INCOMING_VIEW_MULTIMEDIA_AUDIO_NOTE;
                } else if (type == 5) {
                    return INCOMING_VIEW_LOCATION;
                }else if (type == 6) {
                    return INCOMING_VIEW_MESSAGE_DELETED;
                } else if (type == 7 ||
                        type == 8 ||
                        type == 9 ||
                        type == 10) {
                    return VIEW_MESSAGE_MISSED;
                } else {
                    return INCOMING_VIEW_CONTENT;
                }
            }
        }
    }

    /**
     * Sets values read while binding: the id that separates outgoing from incoming rows, the
     * userType checked by call-request rows, and the name shown as the author of quotes from the
     * other side. Nothing is rebound here, so rows already on screen keep their old values until
     * they are next bound.
     */
    public void setLoggedInUserId(String loggedInUserId, String userType,String receiverName) {
        this.mLoggedInUserId = loggedInUserId;
        this.userType = userType;
        this.receiverName = receiverName;
    }

    /**
     * Lets the owner restore or clear the loaded note. Rows compare their bean to this with ==, so
     * an equal but different object does not match.
     */
    public void selectedPosition(ConversationDetailBean mSelectedPlayPosition) {
        this.mSelectedPlayPosition = mSelectedPlayPosition;
    }

    /**
     * Only rebinds the row at position. The swipe flag itself is changed through swipeSelect.
     */
    public void selectedSwipeItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Returns the bean last recorded as the loaded note, or null if none has been set.
     */
    public ConversationDetailBean getSelectedPosition() {
        return mSelectedPlayPosition;
    }

    /**
     * Flips the selection of one message. The current membership of messageId in mSelectedItemsIds
     * is passed as value, so a selected id is removed and an unselected one is added. This does
     * nothing while ISAUDIOFILEPLAYING is true.
     */
    public void toggleSelection(int position, long messageId) {
        if (ISAUDIOFILEPLAYING) {
            return;
        }

        selectView(position, messageId, mSelectedItemsIds.contains(Long.valueOf(messageId)));
    }

    /**
     * Sets the swipe flag on the item at position and rebinds that row. An exception such as an
     * out-of-range index is caught and ignored.
     */
    public void swipeSelect(int position, int mPosition, boolean isSelected) {
        try {
            mConversationList.get(position).setSwipeSelected(isSelected);
            notifyItemChanged(position);
        } catch (Exception e) {

        }

    }

    /**
     * Ends multi-select. It tells the owner nothing is selected, replaces mSelectedItemsIds and
     * mediaTypeSelection with new sets, clears mLanguageTranslation, and rebinds all rows so the
     * overlays disappear. Binding reads only mSelectedItemsIds, so requesting the rebind before
     * mediaTypeSelection is replaced does not change what is drawn.
     */
    public void removeSelection() {
        onSwipeClickLisetener.isItemSelected(false);
        mSelectedItemsIds = new HashSet<>();
        notifyDataSetChanged();
        mediaTypeSelection = new HashSet<>();
        mLanguageTranslation.clear();
        isDeleteForEveryOneVisible = false;
    }

    /**
     * value is the current selected state. true removes the id and false adds it. The media and
     * translation sets are then updated to match, and the row is rebound so its overlay follows.
     */
    public void selectView(int position, long messageId, boolean value) {
        if (value) {
            mSelectedItemsIds.remove(Long.valueOf(messageId));
            manageSelectedViewType(position, messageId, false);
        } else {
            mSelectedItemsIds.add(Long.valueOf(messageId));
            manageSelectedViewType(position, messageId, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Counts the selected ids. Since the set ignores duplicates, selecting the same id twice
     * through selectView still counts once.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live set, not a copy. After removeSelection replaces the set, references taken
     * earlier still hold the old ids.
     */
    public HashSet<Long> getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Tracks which selected messages are non-text or sent by the user. An item whose type is not 0
     * is added to or removed from both mediaTypeSelection and mLanguageTranslation. An item sent
     * by mLoggedInUserId is also added to or removed from mLanguageTranslation, and a repeated add
     * has no effect in a set. For example, selecting an incoming image adds its id to both sets,
     * while selecting one's own type-0 text adds it only to mLanguageTranslation.
     */
    public void manageSelectedViewType(int position, long messageId, boolean value) {
        ConversationDetailBean data = mConversationList.get(position);
        if (data.getType() != 0) {
            if (value) {
                mediaTypeSelection.add(messageId);
                mLanguageTranslation.add(messageId);
            } else {
                mediaTypeSelection.remove(messageId);
                mLanguageTranslation.remove(messageId);
            }
        }
        if (mLoggedInUserId.equals(data.getSenderId())) {
            if (value) {
                mLanguageTranslation.add(messageId);
            } else {
                mLanguageTranslation.remove(messageId);
            }
        }


    }


    /**
     * True when at least one selected message has a non-zero type.
     */
    public boolean isSelectedMessageContainsMediaType() {
        return mediaTypeSelection.size() > 0;
    }

    /**
     * Switching action mode off also tells the owner that nothing is selected. Switching it on
     * only sets the flag that the tap handlers read.
     */
    public void setActionModeEnable(boolean value) {
        if (!value) {
            onSwipeClickLisetener.isItemSelected(value);
        }
        this.isActionModeEnable = value;
    }

    public boolean isActionbarModeEnable() {
        return this.isActionModeEnable;
    }

    /**
     * Holders look up their child views once in the constructor, so binding does not repeat
     * findViewById. If a view id is not in the inflated layout, findViewById returns null and that
     * field stays null.
     */
    private static class MessageDeleteChatViewHolder extends RecyclerView.ViewHolder {
        private View rootLayout;
        private TextView mDateTimeTxt;
        private View mMainLyt;
        private View mMainLytSwipe;

        public MessageDeleteChatViewHolder(@NonNull View itemView) {
            super(itemView);
            mDateTimeTxt = itemView.findViewById(R.id.mDateTimeTxt);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Used for all four call-row types. mMissedTxt is read from the mMessageDesc id and
     * mParentViewLyt from mParentLyt.
     */
    private static class MissedCallViewHolder extends RecyclerView.ViewHolder {
        private TextView mMissedTxt;
        private View mMainLyt;
        private View viewLyt;
        private View mMainLytSwipe;
        private ImageView missedTypeImg;
        private View mParentViewLyt;

        public MissedCallViewHolder(View itemView) {
            super(itemView);
            mMissedTxt = (TextView) itemView.findViewById(R.id.mMessageDesc);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            viewLyt = itemView.findViewById(R.id.viewLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            missedTypeImg = itemView.findViewById(R.id.missedTypeImg);
            mParentViewLyt = itemView.findViewById(R.id.mParentLyt);
        }
    }

    /**
     * Serves both location layouts. The row's own map is map_holder, and the quote map is
     * swipe_map_holder.
     */
    private static class IncomingLocationTypeChatViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateTimeTxt;
        private RelativeLayout viewMap;
        private TextView descriptionTxt;
        private View mMainLyt;
        private View viewLyt;
        private ImageView mStatusImg;
        private CustomLiteModeMap mapHolder;
        private View mMainLytSwipe;
        private RelativeLayout replyLayoutRight;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private View rootLayout;

        public IncomingLocationTypeChatViewHolder(View itemView) {
            super(itemView);
            mDateTimeTxt = itemView.findViewById(R.id.date);
            descriptionTxt = itemView.findViewById(R.id.mLocationTxt);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            viewLyt = itemView.findViewById(R.id.viewLyt);
            mStatusImg = itemView.findViewById(R.id.status);
            mapHolder = itemView.findViewById(R.id.map_holder);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            viewMap = itemView.findViewById(R.id.viewMap);
            replyLayoutRight = itemView.findViewById(R.id.reply_layout);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Holds the header text view that onBindViewHolder fills with the title-cased date body.
     */
    private static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateTxt;
        private LinearLayout dateHeaderView;

        public DateHeaderViewHolder(final View itemView) {
            super(itemView);
            mDateTxt = itemView.findViewById(R.id.txt_time_header);
            dateHeaderView = itemView.findViewById(R.id.dateheader_view);
        }
    }

    /**
     * Used for both text layouts. swipeSelected is read from the viewLyt id, and the reply block
     * from reply_layout.
     */
    private static class ContentTypeChatViewHolder extends RecyclerView.ViewHolder {
        private View rootLayout;
        private EmojiTextView mMessageDescTxt;
        private EmojiTextView mtranslateMessage;
        private TextView viewLine;
        private ImageView mStatusImg;
        private TextView mDateTimeTxt;
        private View mMainLyt;
        private View mMainLytSwipe;
        private RelativeLayout replyLayoutRight;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;

        public ContentTypeChatViewHolder(View itemView) {
            super(itemView);
            mMessageDescTxt = itemView.findViewById(R.id.mMessageDesc);
            mtranslateMessage = itemView.findViewById(R.id.translate_message);
            viewLine = itemView.findViewById(R.id.view_line);
            mStatusImg = itemView.findViewById(R.id.status);
            mDateTimeTxt = itemView.findViewById(R.id.mDateTimeTxt);
            replyLayoutRight = itemView.findViewById(R.id.reply_layout);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Incoming image rows use reply_layout_il for the reply block, and circularProgressBar for the
     * download progress ring.
     */
    private static class IncomingImageTypeChatViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateTimeTxt;
        private ImageView mCoverImg;
        private FrameLayout control_frame;
        private ProgressBar donut_progress;
        private ImageView cancel_download;
        private Button control_btn;
        private View mMainLyt;
        private View mMainLytSwipe;
        private RelativeLayout replyLayoutRight;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;
        private View view;
        private View rootLayout;

        public IncomingImageTypeChatViewHolder(View itemView) {
            super(itemView);
            mDateTimeTxt = itemView.findViewById(R.id.date);
            control_btn = itemView.findViewById(R.id.control_btn);
            control_frame = itemView.findViewById(R.id.control_frame);
            mCoverImg = itemView.findViewById(R.id.mCoverImg);
            cancel_download = itemView.findViewById(R.id.cancel_download);
            donut_progress = itemView.findViewById(R.id.circularProgressBar);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            view = itemView.findViewById(R.id.view);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            replyLayoutRight = itemView.findViewById(R.id.reply_layout_il);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            rootLayout = itemView.findViewById(R.id.rootLayout);

        }
    }

    /**
     * In the video layout, cancel_download is read from the cancel_btn id, unlike the image
     * holder, which uses cancel_download. The reply block is reply_layout_il, as for incoming
     * images.
     */
    private static class IncomingVideoTypeChatViewHolder extends RecyclerView.ViewHolder {
        private ImageView mCoverImg;
        private FrameLayout control_frame;
        private ProgressBar donut_progress;
        private ImageView cancel_download;
        private Button control_btn;
        private TextView mDateTimeTxt;
        private TextView mCaptionTxt;
        private View mMainLyt;
        private View mMainLytSwipe;
        private RelativeLayout replyLayoutRightIR;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;
        private View view;
        private View rootLayout;

        public IncomingVideoTypeChatViewHolder(View itemView) {
            super(itemView);
            mCoverImg = itemView.findViewById(R.id.mCoverImg);
            control_frame = itemView.findViewById(R.id.control_frame);
            donut_progress = itemView.findViewById(R.id.circularProgressBar);
            cancel_download = itemView.findViewById(R.id.cancel_btn);
            control_btn = itemView.findViewById(R.id.control_btn);
            mDateTimeTxt = itemView.findViewById(R.id.date);
            mCaptionTxt = itemView.findViewById(R.id.caption);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            replyLayoutRightIR = itemView.findViewById(R.id.reply_layout_il);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            view = itemView.findViewById(R.id.view);
            rootLayout = itemView.findViewById(R.id.rootLayout);

        }
    }

    /**
     * Used for incoming audio and voice-note layouts. playControl is the ImageButton with the
     * control_btn id, and the seek bar is VoiceNoteSeekBar.
     */
    private static class IncomingAudioTypeChatViewHolder extends RecyclerView.ViewHolder {
        private TextView durationTxt;
        private ImageView picture;
        private ImageButton playControl;
        private ProgressBar donut_progress;
        private ImageView cancel_download;
        private ImageView startDownload;
        private View mMainLyt;
        private SeekBar mSeekbar;
        private View mMainLytSwipe;
        private TextView descriptionTxt;
        private TextView mDateTimeTxt;
        private FrameLayout control_frame;
        private RelativeLayout roorLayout;
        private RelativeLayout replyLayoutRightIR;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;
        private View view;
        private View rootLayout;
        private View audio_relative;

        public IncomingAudioTypeChatViewHolder(View itemView) {
            super(itemView);
            durationTxt = itemView.findViewById(R.id.duration);
            picture = itemView.findViewById(R.id.picture);
            playControl = itemView.findViewById(R.id.control_btn);
            donut_progress = itemView.findViewById(R.id.circularProgressBar);
            cancel_download = itemView.findViewById(R.id.cancel_download);
            startDownload = itemView.findViewById(R.id.start_download);
            mSeekbar = itemView.findViewById(R.id.VoiceNoteSeekBar);
            descriptionTxt = itemView.findViewById(R.id.mMessageDesc);
            mDateTimeTxt = itemView.findViewById(R.id.date);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            replyLayoutRightIR = itemView.findViewById(R.id.reply_layout);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            audio_relative = itemView.findViewById(R.id.audio_relative);


        }
    }

    /**
     * Outgoing image rows use reply_layout_ir for the reply block and have a status icon, which
     * the incoming image holder does not.
     */
    private static class OutgoingImageTypeChatViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateTimeTxt;
        private ImageView mCoverImg;
        private FrameLayout control_frame;
        private ProgressBar donut_progress;
        private Button control_btn;
        private View mMainLyt;
        private View mMainLytSwipe;
        private ImageView mStatusImg;
        private RelativeLayout replyLayoutRightIR;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;
        private View view;
        private View rootLayout;

        public OutgoingImageTypeChatViewHolder(View itemView) {
            super(itemView);
            mStatusImg = itemView.findViewById(R.id.status);
            mDateTimeTxt = itemView.findViewById(R.id.date);
            control_btn = itemView.findViewById(R.id.control_btn);
            control_frame = itemView.findViewById(R.id.control_frame);
            mCoverImg = itemView.findViewById(R.id.mCoverImg);
            donut_progress = itemView.findViewById(R.id.circularProgressBar);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            replyLayoutRightIR = itemView.findViewById(R.id.reply_layout_ir);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            view = itemView.findViewById(R.id.view);
            rootLayout = itemView.findViewById(R.id.rootLayout);

        }
    }

    /**
     * Outgoing video rows mirror the outgoing image holder, with the same reply_layout_ir block
     * and status icon ids.
     */
    private static class OutgoingVideoTypeChatViewHolder extends RecyclerView.ViewHolder {
        private ImageView mCoverImg;
        private TextView mDateTimeTxt;
        private Button control_btn;
        private FrameLayout control_frame;
        private ProgressBar donut_progress;
        private View mMainLyt;
        private View  mMainLytSwipe;
        private ImageView mStatusImg;
        private RelativeLayout replyLayoutRightIR;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;
        private View view;
        private View rootLayout;

        public OutgoingVideoTypeChatViewHolder(View itemView) {
            super(itemView);
            mCoverImg = itemView.findViewById(R.id.mCoverImg);
            mStatusImg = itemView.findViewById(R.id.status);
            donut_progress = itemView.findViewById(R.id.circularProgressBar);
            mDateTimeTxt = itemView.findViewById(R.id.date);
            control_btn = itemView.findViewById(R.id.control_btn);
            control_frame = itemView.findViewById(R.id.control_frame);
            mMainLyt = itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe = itemView.findViewById(R.id.mMainLyt_swipe);
            replyLayoutRightIR = itemView.findViewById(R.id.reply_layout_ir);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            view = itemView.findViewById(R.id.view);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Used for outgoing audio and voice-note layouts. Upload start and cancel icons take the place
     * of the download controls, and the reply block uses the reply_layout id, as in the incoming
     * audio holder.
     */
    private static class OutgoingAudioTypeChatViewHolder extends RecyclerView.ViewHolder {
        private TextView durationTxt;
        private ImageView picture;
        private ProgressBar donut_progress;
        private ImageView cancel_upload;
        private ImageView start_upload;
        private View mMainLyt;
        private View  mMainLytSwipe;
        private SeekBar mSeekbar;
        private TextView descriptionTxt, mDateTimeTxt;
        private ImageView mStatusImg;
        private RelativeLayout roorLayout;
        private ImageView mProfileImg;
        private ImageButton playControl;
        private RelativeLayout replyLayoutRightIR;
        private TextView replyBy;
        private TextView replyMsg;
        private LinearLayout locationAudioLayout;
        private ImageView imageLocationAudio;
        private TextView txtLocationAudio;
        private ImageView imageReply;
        private CustomLiteModeMap customLiteModeMap;
        private LinearLayout swipeSelected;
        private FrameLayout control_frame;
        private View view;
        private View rootLayout;
        private View audio_relative;

        public OutgoingAudioTypeChatViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.picture);
            durationTxt = itemView.findViewById(R.id.duration);
            donut_progress = itemView.findViewById(R.id.circularProgressBar);
            cancel_upload = itemView.findViewById(R.id.cancel_upload);
            start_upload = itemView.findViewById(R.id.start_upload);
            mSeekbar = itemView.findViewById(R.id.VoiceNoteSeekBar);
            descriptionTxt =  itemView.findViewById(R.id.mMessageDesc);
            mDateTimeTxt =  itemView.findViewById(R.id.date);
            mStatusImg =  itemView.findViewById(R.id.status);
            playControl = itemView.findViewById(R.id.control_btn);
            mMainLyt =  itemView.findViewById(R.id.mMainLyt);
            mMainLytSwipe =  itemView.findViewById(R.id.mMainLyt_swipe);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            replyLayoutRightIR = itemView.findViewById(R.id.reply_layout);
            replyBy = itemView.findViewById(R.id.swipe_reply_by);
            replyMsg = itemView.findViewById(R.id.reply_msg);
            locationAudioLayout = itemView.findViewById(R.id.location_audio_layout);
            imageLocationAudio = itemView.findViewById(R.id.image_location_audio);
            txtLocationAudio = itemView.findViewById(R.id.txt_location_audio);
            imageReply = itemView.findViewById(R.id.image_reply);
            customLiteModeMap = itemView.findViewById(R.id.swipe_map_holder);
            swipeSelected = itemView.findViewById(R.id.viewLyt);
            view = itemView.findViewById(R.id.view);
            audio_relative = itemView.findViewById(R.id.audio_relative);


        }
    }


    private Runnable UpdateSongTime = new Runnable() {
        private SeekBar mSeekbar;
        public void dateSongTime(SeekBar view) {
            this.mSeekbar = view;
        }
        @Override
        public void run() {
            int progress = mediaPlayerUtils.getCurrentPosition();
            mSeekbar.setProgress(progress);
            mHandler.postDelayed(this, 100);

        }
    };

    /**
     * Callbacks to the screen that owns the list. They cover reply taps, the start of audio
     * playback, selection state, handing media files over, scrolling after an append, and long
     * presses.
     */
    public interface OnSwipeClick {
        /**
         * Called with the bind-time position when a row's quoted-reply block is tapped.
         */
        public void onSwipeClick(int position);

        /**
         * Called when a different note is tapped to play, before its file is loaded into the
         * shared player.
         */
        public void onAudioPlay(int position);

        /**
         * Called with false by removeSelection and when action mode is switched off.
         */
        public void isItemSelected(boolean toggle);

        /**
         * Called while binding outgoing image or video rows whose status is 1, or non-zero apart
         * from 2 and 3, that have a local file and were sent by the logged-in user. It receives
         * that file.
         */
        public void onVideoSendToServer(int position, File file);

        /**
         * Called by addToFront after the whole list has been rebound.
         */
        public void manageScroll();

        /**
         * Called by row long presses. For outgoing media and outgoing audio it is called only when
         * the read status is 1, 2 or 3.
         */
        public void onLongClickRaw(int position);

    }

    /**
     * Appends the message with add, so it takes the last index. It then rebinds every row, logs
     * the call, and asks the owner through manageScroll to adjust the scroll position.
     */
    public void addToFront(ConversationDetailBean currentMessage){
        mConversationList.add(currentMessage);
        notifyDataSetChanged();
        Log.d("LASTPOSITION","addToFront");
        onSwipeClickLisetener.manageScroll();
    }

}
