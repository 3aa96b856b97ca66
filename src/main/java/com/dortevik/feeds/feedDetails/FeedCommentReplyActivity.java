/*
 * Shows one comment and its replies, taken from intent extras, and lets a permitted user post a
 * new reply to it. addReply validates the input and inserts the reply at the top of the replies
 * list with a relative time label. It then refreshes ReplyAdapter2 and POSTs the reply through
 * onReply, with the comment id as parent_id. The request code codeAddReply ties the server's
 * answer back to this screen: onError drops the inserted reply, while onResult may close the
 * screen. Going back rebuilds FeedDetailsActivity from the stored feedBean.
 */
package com.dortevik.feeds.feedDetails;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.github.marlonlom.utilities.timeago.TimeAgoMessages;
import com.google.gson.Gson;
import com.dortevik.R;
import com.dortevik.chat.socket.SocketBaseActivity;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.network.NetworkStatus;
import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.SessionMgmt;
import com.dortevik.views.CustomEditText;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FeedCommentReplyActivity extends SocketBaseActivity implements VolleyCustomRequest.ServiceResultListener {
    private RecyclerView replyRecycler;
    private CircleImageView circleImageView;
    private CustomEditText commentEditText;
    private List<ReplyBean> replies;
    private ReplyAdapter2 replyAdapter;
    private ImageView sendComment;
    private ImageView backButton;
    private CustomTextView name, comment, commentTime;
    private SessionMgmt sessionMngmnt;
    private String commentString, nameString, urlString, dateTimeText;
    private int listSize, oldListSize, parentFeedID;
    private String feedId;
    private List<CommentsBean> commentsBeanList;

    private AppUtils appUtils;

    private MyFeedsBean feedBean;

    private int codeAddReply = 0;
    private String langId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ativity_reply_comment);
        appUtils = new AppUtils();
        sessionMngmnt = new SessionMgmt(this);
        // Language key "1" selects English and any other value selects Spanish. langId then drives
        // both ReplyAdapter2 and the TimeAgo locale.
        if (getSessionMngmnt().getKeyLanguage().equals("1")) {
            langId = "en";
        } else {
            langId = "es";
        }

        // Only the feedBean read is guarded. The reads below call getExtras() without a check, so
        // this screen must be started with the extras that CommentsAdapter puts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feedBean = (MyFeedsBean) extras.getSerializable("feedBean");
        }
        // addReply and onError both edit this list at index 0 and then notify replyAdapter.
        replies = getIntent().getExtras().getParcelableArrayList("reply_bean");
        listSize = replies.size();
        oldListSize = listSize;
        urlString = getIntent().getExtras().getString("image");
        nameString = getIntent().getExtras().getString("name");
        // Sent as parent_id in onReply; it is 0 when the extra is missing or not an int.
        parentFeedID = getIntent().getExtras().getInt("parentFeedID");
        commentString = getIntent().getExtras().getString("commentText");
        feedId = getIntent().getExtras().getString("feedId");
        dateTimeText = getIntent().getExtras().getString("dateTime");
        Log.d("replies", replies.size() + "\n commentString " + commentString + "\n nameString " + nameString + "\nurlString " + urlString + "\n feedId " + feedId + "\n parentFeedID " + parentFeedID);

        replyRecycler = (RecyclerView) findViewById(R.id.replyRecycler);
        sendComment = (ImageView) findViewById(R.id.sendCommentt);
        backButton = (ImageView) findViewById(R.id.backButton);
        commentTime = (CustomTextView) findViewById(R.id.commentTime);
        commentEditText = (CustomEditText) findViewById(R.id.commentEditTextt);

        name = (CustomTextView) findViewById(R.id.userName);
        comment = (CustomTextView) findViewById(R.id.comment);

        circleImageView = (CircleImageView) findViewById(R.id.userImage);
        Glide.with(this).load(urlString).into(circleImageView);
        name.setText(nameString);
        comment.setText(commentString);

        // Same normalization as in CommentsAdapter: first letter upper, rest lower, am/pm forms to
        // AM/PM, dots removed. It throws on an empty formatted string.
        String dateText = appUtils.getFormattedDateFeedTime(dateTimeText);
        dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1).toLowerCase()
                .replace("a. m.", "AM").replace("p. m.", "PM").replace("a.m.", "AM").replace("p.m.", "PM")
                .replace("am", "AM").replace("pm", "PM").replace(".", "");
        commentTime.setText(dateText);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        replyRecycler.setLayoutManager(mLayoutManager);
        replyAdapter = new ReplyAdapter2(this,langId);
        replyRecycler.setAdapter(replyAdapter);
        replyAdapter.updateList(replies);

        sendComment.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // A ParseException from addReply's timestamp parse is only printed. It is thrown
                // before the insert, so the reply is then neither shown nor sent.
                try {
                    addReply();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CommentsAdapter finished the previous screen when it opened this one, so going back
        // starts FeedDetailsActivity afresh. feedBean is passed as Gson JSON along with its
        // position, and it must be non-null or getPosition throws.
        Intent intent = new Intent(this, FeedDetailsActivity.class);
        Gson gson = new Gson();
        String myJson = gson.toJson(feedBean);
        intent.putExtra("feedBean", myJson);
        intent.putExtra("feedPosition", feedBean.getPosition());
        intent.putExtra("feedFrom", 0);
        startActivity(intent);
        finish();

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addReply() throws ParseException {
        // Only user type "3" or subscription flag "1" may reply; anyone else gets the payment
        // dialog and nothing is sent.
        if (sessionMngmnt.getKeyUserType().equals("3") || sessionMngmnt.getIsSubscribed().equals("1")) {
            // Same order as the inline reply in CommentsAdapter: a digit anywhere opens the
            // dialog, then the network check runs, then the blank-text check.
            if (isMobileNo(commentEditText.getText().toString())) {
                showPhoneValidationDialog();
            } else {
                NetworkStatus networkStatus = new NetworkStatus();
                boolean status;
                status = networkStatus.isOnline(this);
                if (!status) {
                    Log.d("NOINTERNETCONNECTION", "FeedCommentReplyActivity");
                    CustomToasts.get().errorToastShort(this, getString(R.string.no_internet));
                } else {
                    if (commentEditText.getText().toString().trim().length() == 0) {
                        CustomToasts.get().infoToastShort(this, getString(R.string.please_enter_reply));
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date()); // new Date() returns the current date of the system

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // This call replaces the UTC zone set just above, so the current time is
                        // formatted in the device's default zone.
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        Log.d("CURRENTTIME -- ", simpleDateFormat.format(calendar.getTime()));

                        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The text is parsed back by a default-zone parser with the same pattern.
                        // The resulting millis feed TimeAgo below, while dd2 is only logged.
                        Date inputDate = inputSimpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
                        String dd2 = appUtils.getFormattedDateFeedTimeReply3(simpleDateFormat.format(calendar.getTime()));
                        Log.d("CURRENTTIME -- ", dd2);

                        Locale locale = Locale.forLanguageTag(langId);

                        TimeAgoMessages messages = new TimeAgoMessages.Builder().withLocale(locale).build();
                        // Produces the relative phrase in langId's locale that is stored as the
                        // new reply's time.
                        String ti = TimeAgo.using(inputDate.getTime(), messages);

                        // As in CommentsAdapter, size+1 is taken before insertion, so 4 existing
                        // replies give "5". The phrase ti fills the time field.
                        replies.add(0,
                                new ReplyBean(null, getSessionMngmnt().getUserName(), commentEditText.getText().toString(),
                                        String.valueOf(replies.size() + 1), ti, getSessionMngmnt().getUserImage()));
                        replyRecycler.scrollToPosition(0);
                        // onReply reads the edit text, so it must run before the field is cleared.
                        onReply(commentEditText.getText().toString());
                        commentEditText.setText("");
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            appUtils.showPaymentConfirmationDialog2(FeedCommentReplyActivity.this, getString(R.string.your_subscription_has_expired));
        }

    }

    private Boolean isMobileNo(String string) {
        Pattern digitCheck = Pattern.compile("\\d");
        return digitCheck.matcher(string).find();
    }

    protected void showPhoneValidationDialog() {
        String ok = getResources().getString(R.string.ok);
        AlertDialog.Builder dialog = new AlertDialog.Builder(FeedCommentReplyActivity.this);
        dialog.setMessage(getResources().getString(R.string.not_allowed_to_enter_phone_number_in_comment) );
        dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    /**
     * Add comment on feed
     */
    private void onReply(String ss) {
        // Sends the reply as a POST to the add-comment endpoint; parent_id carries the id of the
        // comment being answered.
        try {
            VolleyCustomRequest request = new VolleyCustomRequest(FeedCommentReplyActivity.this);
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getAddCommentOnFeed());
            request.setServiceResultListener(FeedCommentReplyActivity.this);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", getSessionMngmnt().getUserId());
            params.put("feed_id", feedId);
            // The text is URL-encoded as UTF-8 before being placed in params, so "hi there"
            // becomes "hi+there".
            params.put("comment", URLEncoder.encode(ss, "UTF-8"));
            params.put("parent_id", parentFeedID + "");
            request.setParams(params);

            // codeAddReply (0) is the request code that onResult and onError compare against.
            request.executeRequest(codeAddReply, false);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onSocketApiResult(int requestCode, Object... objects) {

    }

    @Override
    public void onResult(String result, int requestCode) {
        try {
            JSONObject object = new JSONObject(result);

            // Error code 101 closes the screen with the feed-no-longer-active toast. The status
            // check below runs independently of it.
            if (object.optInt("errorCode") == 101) {
                Toast.makeText(FeedCommentReplyActivity.this, R.string.feed_no_longer_active, Toast.LENGTH_SHORT).show();
                finish();
            }

            // Status "420" shows the server's own message and closes the screen.
            if ("420".equals(object.optString("status"))) {
                Toast.makeText(FeedCommentReplyActivity.this, object.optString("message"), Toast.LENGTH_LONG).show();
                finish();
            }

            if (object.optString("status") == "1") {
                if (requestCode == codeAddReply) {
                    object.optJSONObject("data");
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String error, String errorMessage, String errorCode, int parErrorCode, int requestCode) {
        // Undoes addReply's insert by removing index 0, where the newest reply was placed. This
        // relies on that reply still being at the top.
        if (requestCode == codeAddReply) {
            replies.remove(0);
            replyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
