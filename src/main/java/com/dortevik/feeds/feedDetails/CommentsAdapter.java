/*
 * Binds a list of feed comments into rows and lets the user either send a reply inline or open a
 * full reply screen. Each row holds its own nested ReplyAdapter, which is refilled with the
 * comment's replies on every bind. The "view more" label is rebuilt from the reply count and the
 * nested adapter's getCount. An inline reply is inserted at the top of the CommentsBean's own
 * reply list before the host is told through OnSendReply. Tapping Reply starts
 * FeedCommentReplyActivity and finishes the hosting activity.
 */
package com.dortevik.feeds.feedDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.network.NetworkStatus;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.SessionMgmt;
import com.dortevik.views.CustomEditText;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so replies added by the send listener change the caller's
     * CommentsBean objects.
     */
    private List<CommentsBean> commentsBeanList;
    private Activity context;
    private String feedId = "";
    /**
     * When true, every bind of a comment with two or more replies calls setCount and then clicks
     * the label. The click listener then calls setCount a second time.
     */
    private boolean isSetCount = false;
    private SessionMgmt sessionMngmnt;
    private OnSendReply onSendReply;
    private MyFeedsBean feedBean;
    private String langID = "";
    private AppUtils appUtils;

    public CommentsAdapter() {

    }

    public CommentsAdapter(Activity context, List<CommentsBean> commentsBeanList, OnSendReply onSendReply, String feedId, boolean isSetCount, String langID, MyFeedsBean feedBean) {
        this.context = context;
        this.commentsBeanList = commentsBeanList;
        this.feedId = feedId;
        this.isSetCount = isSetCount;
        this.onSendReply = onSendReply;
        this.langID = langID;
        this.feedBean = feedBean;
        sessionMngmnt = new SessionMgmt(context);
        appUtils = new AppUtils();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CommentsBean commentsBean = commentsBeanList.get(position);
        Glide.with(context).load(commentsBean.getProfileImage()).into(holder.userImage);
        holder.userName.setText(commentsBean.getFullName());
        holder.comment.setText(commentsBean.getComment());

        // Holders are recycled, so the nested adapter must be refilled on each bind before its
        // getCount is read below.
        holder.replyAdapter.updateList(commentsBean.getReplies(),langID);
        String dateText = appUtils.getFormattedDateFeedTime(commentsBean.getCreatedDate());
        // Capitalizes the first letter, lowercases the rest, turns the spaced, dotted and bare
        // am/pm forms into AM/PM, then strips any leftover dots. For example, "yesterday 3:05 p.
        // m." becomes "Yesterday 3:05 PM". The dotted forms must be replaced before the final dot
        // removal, or they would end up as lowercase "am"/"pm". Requires a non-empty formatted
        // string, since substring(0, 1) throws on an empty one.
        dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1).toLowerCase()
                .replace("a. m.","AM").replace("p. m.","PM").replace("a.m.","AM").replace("p.m.","PM")
                .replace("am","AM").replace("pm","PM").replace(".", "");
        holder.commentTime.setText(dateText);
        // Zero or one reply needs no toggle, so the label is hidden.
        if (commentsBean.getReplies().size() == 0 || commentsBean.getReplies().size() == 1) {
            holder.viewMoreReplies.setVisibility(View.GONE);
        } else {
            holder.viewMoreReplies.setVisibility(View.VISIBLE);
            // When getCount reports 1, the label offers the remaining replies. With 2 replies it
            // reads view, 1 and the more_reply string; with 5 it reads view, 4 and more_replies.
            // Any other getCount shows view_less_replies.
            if (holder.replyAdapter.getCount() == 1) {
                if (commentsBean.getReplies().size() == 2) {
                    holder.viewMoreReplies.setText(context.getString(R.string.view) + " " + (commentsBean.getReplies().size() - 1) + " "+context.getString(R.string.more_reply));
                } else {
                    holder.viewMoreReplies.setText(context.getString(R.string.view) + " " + (commentsBean.getReplies().size() - 1) + " "+context.getString(R.string.more_replies));
                }
            } else {
                holder.viewMoreReplies.setText(R.string.view_less_replies);
            }
            if (isSetCount) {
                holder.replyAdapter.setCount();
                // performClick runs the holder's listener, which calls setCount again and
                // overwrites the label set just above.
                holder.viewMoreReplies.performClick();
            }
        }

        // Reattached on every bind so the listener captures this position's comment rather than
        // one the holder showed earlier.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowReplySection(commentsBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return commentsBeanList.size();
    }

    /**
     * Packs the comment, its parent feed and all of its replies into extras for
     * FeedCommentReplyActivity, then finishes the current activity. Because of this, the reply
     * screen's back handling has to start FeedDetailsActivity again. The cast needs getReplies()
     * to be an ArrayList; any other List type throws ClassCastException.
     */
    private void hideShowReplySection(CommentsBean commentsBean) {
        Intent in = new Intent(context, FeedCommentReplyActivity.class);
        in.putExtra("image", commentsBean.getProfileImage());
        in.putExtra("name", commentsBean.getFullName());
        in.putExtra("commentText", commentsBean.getComment());
        in.putExtra("feedBean", feedBean);
        // The receiver reads this with getInt, which yields 0 when the stored value is not an int.
        in.putExtra("parentFeedID", commentsBean.getId());
        in.putExtra("feedId", feedId);
        in.putExtra("dateTime", commentsBean.getCreatedDate());
        in.putParcelableArrayListExtra("reply_bean", (ArrayList<? extends Parcelable>) commentsBean.getReplies());
        context.startActivity(in);
        context.finish();
    }

    /**
     * Each holder owns one nested RecyclerView and ReplyAdapter for its lifetime. Its listeners
     * are set once here and look up their comment through getAdapterPosition, because the holder
     * is reused for different rows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userImage;
        private CustomTextView reply, comment, commentTime, userName;
        private CustomTextView viewMoreReplies;
        private RecyclerView replyRecycler;
        private RelativeLayout replySection;
        private CustomEditText replyEditText;
        private ImageView sendReply;
        private LinearLayout commentLayout;
        private ReplyAdapter replyAdapter;

        public MyViewHolder(View view) {
            super(view);
            userImage = (CircleImageView) view.findViewById(R.id.userImage);
            sendReply = (ImageView) view.findViewById(R.id.sendReply);
            userName = (CustomTextView) view.findViewById(R.id.userName);
            comment = (CustomTextView) view.findViewById(R.id.comment);
            commentTime = (CustomTextView) view.findViewById(R.id.commentTime);
            reply = (CustomTextView) view.findViewById(R.id.reply);
            viewMoreReplies = (CustomTextView) view.findViewById(R.id.viewMoreReplies);
            replySection = (RelativeLayout) view.findViewById(R.id.replySection);
            commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
            replyRecycler = (RecyclerView) view.findViewById(R.id.replyRecycler);
            replyEditText = (CustomEditText) view.findViewById(R.id.replyEditText);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            replyRecycler.setLayoutManager(mLayoutManager);
            replyAdapter = new ReplyAdapter(context);
            replyRecycler.setAdapter(replyAdapter);

            viewMoreReplies.setOnClickListener((v) -> {

                // Toggles the nested adapter first, then sets the label from the new getCount
                // using the same wording rules as onBindViewHolder.
                replyAdapter.setCount();
                if (replyAdapter.getCount() == 1) {
                    if (commentsBeanList.get(getAdapterPosition()).getReplies().size() == 2) {
                        viewMoreReplies.setText(context.getString(R.string.view) + " " + (commentsBeanList.get(getAdapterPosition()).getReplies().size() - 1) + " "+context.getString(R.string.more_reply));
                    } else {
                        viewMoreReplies.setText(context.getString(R.string.view) + " " + (commentsBeanList.get(getAdapterPosition()).getReplies().size() - 1) + " "+context.getString(R.string.more_replies));
                    }
                } else {
                    viewMoreReplies.setText(R.string.view_less_replies);
                }

            });

            // Checks run in this order: any digit opens the dialog, then no network shows a toast,
            // then blank or whitespace-only text asks for a reply. Only after all three pass is
            // the reply added.
            sendReply.setOnClickListener((v) -> {
                if (isMobileNo(replyEditText.getText().toString())) {
                    showPhoneValidationDialog();
                } else {
                    NetworkStatus networkStatus = new NetworkStatus();
                    boolean status;
                    status = networkStatus.isOnline(context);
                    if (!status) {
                        Log.d("NOINTERNETCONNECTION", "CommentAdapter");
                        CustomToasts.get().errorToastShort(context, context.getString(R.string.no_internet));
                    } else {
                        if (replyEditText.getText().toString().trim().length() == 0) {
                            CustomToasts.get().infoToastShort(context, context.getString(R.string.please_enter_reply));
                        } else {
                            // The size+1 string is computed before add runs, so a comment with 2
                            // replies gives its new top reply "3". The reply appears in the list
                            // before the host sends anything.
                            commentsBeanList.get(getAdapterPosition()).getReplies().add(0,
                                    new ReplyBean(null, sessionMngmnt.getUserName(), replyEditText.getText().toString(),
                                            String.valueOf(commentsBeanList.get(getAdapterPosition()).getReplies().size() + 1), "", sessionMngmnt.getUserImage()));
                            // Must run before the edit text is cleared, because the text is read
                            // again here.
                            onSendReply.onReply(replyEditText.getText().toString(), commentsBeanList.get(getAdapterPosition()), getAdapterPosition());
                            replyEditText.setText("");
                            replyAdapter.notifyDataSetChanged();

                            // With exactly one reply, as after the first reply to a comment,
                            // setCount is called and the label stays hidden. With more replies,
                            // the label follows the same rules as in onBindViewHolder.
                            if (commentsBeanList.get(getAdapterPosition()).getReplies().size() == 0 || commentsBeanList.get(getAdapterPosition()).getReplies().size() == 1) {
                                if (commentsBeanList.get(getAdapterPosition()).getReplies().size() == 1) {
                                    replyAdapter.setCount();
                                }
                                viewMoreReplies.setVisibility(View.GONE);
                            } else {
                                viewMoreReplies.setVisibility(View.VISIBLE);
                                if (replyAdapter.getCount() == 1) {
                                    if (commentsBeanList.get(getAdapterPosition()).getReplies().size() == 2) {
                                        viewMoreReplies.setText(context.getString(R.string.view) + " " + (commentsBeanList.get(getAdapterPosition()).getReplies().size() - 1) + " "+context.getString(R.string.more_reply));
                                    } else {
                                        viewMoreReplies.setText(context.getString(R.string.view) + " " + (commentsBeanList.get(getAdapterPosition()).getReplies().size() - 1) + " "+context.getString(R.string.more_replies));
                                    }
                                } else {
                                    viewMoreReplies.setText(R.string.view_less_replies);
                                }
                            }

                        }
                    }
                }
            });

            replyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Send action runs the same path as tapping the send icon.
                    // Returning false leaves the event unconsumed.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendReply.performClick();
                    }
                    return false;
                }
            });

        }
    }

    /**
     * A single digit anywhere counts: "see you at 5" finds "5" and returns true, so that reply is
     * refused.
     */
    private Boolean isMobileNo(String string) {
        Pattern digitCheck = Pattern.compile("\\d");
        return digitCheck.matcher(string).find();
    }

    /**
     * The OK listener is empty; the button press only closes the dialog.
     */
    protected void showPhoneValidationDialog() {
        String ok = context.getResources().getString(R.string.ok);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(context.getResources().getString(R.string.not_allowed_to_enter_phone_number_in_comment) );
        dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    /**
     * Called after the reply is already in the comment's list; position is the row's adapter
     * position at the moment of sending.
     */
    public interface OnSendReply {
        void onReply(String comment, CommentsBean commentsBean, int position);
    }
}
