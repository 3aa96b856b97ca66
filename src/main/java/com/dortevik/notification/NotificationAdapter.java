/*
 * Shows a list of NotificationsBean items in a RecyclerView with two row layouts: items whose
 * message id converts to 20 or 26 use the missed-call layout with a call-type icon, and every
 * other item uses the general layout with a partly bold message. getItemViewType picks the layout,
 * onCreateViewHolder inflates it and onBindViewHolder fills it. Binding chooses outer margins from
 * the row's position and the background from the read flag, loads the sender image with Glide and
 * rewrites the formatted date. Both holders forward taps on their card to the listener with the
 * tapped position.
 */
package com.dortevik.notification;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.chat.utils.ClickGuard;
import com.dortevik.chat.utils.NumberConversion;
import com.dortevik.utils.AppUtils;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private final int MISSED_VIEW = 1;
    private final int OTHER_VIEW = 2;
    private Context context;
    private List<NotificationsBean> notificationsList;
    private NotificationClickListener notificationClickListener;
    private AppUtils appUtils;

    /**
     * Keeps the given list reference without copying, so item count and binding read the caller's
     * current contents; the caller must notify the adapter after changing that list.
     */
    public NotificationAdapter(Context context, List<NotificationsBean> notificationsList, NotificationClickListener notificationClickListener) {
        this.context = context;
        this.notificationsList = notificationsList;
        appUtils = new AppUtils();
        this.notificationClickListener = notificationClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than MISSED_VIEW falls through to the general layout, so OTHER_VIEW
        // is never compared directly.
        if (viewType == MISSED_VIEW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_missed_call, parent, false);
            return new NotificationAdapter.MissedCallHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_item, parent, false);
            return new NotificationAdapter.MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so every branch below sets both margins and the background instead
        // of changing them only for special rows; skipping one would carry a previous row's value
        // over.
        if (holder instanceof MissedCallHolder) {
            MissedCallHolder missedCallHolder = (MissedCallHolder) holder;
            // The first row gets a dp_5 top margin and the last row a dp_40 bottom margin, while
            // other rows get 0 on top and dp_5 below. With one item, position 0 is also the last,
            // so the ternary gives it dp_40 below. With three items the top and bottom margins run
            // (dp_5, dp_5), (0, dp_5), (0, dp_40). getDimension returns pixels as a float,
            // truncated by the cast.
            if (position == 0) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) missedCallHolder.notificationLayout.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        (int) context.getResources().getDimension(R.dimen.dp_5),
                        layoutParams.rightMargin,
                        (int) context.getResources().getDimension(position == notificationsList.size() - 1
                                ? R.dimen.dp_40 : R.dimen.dp_5));
            } else if (position == notificationsList.size() - 1) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) missedCallHolder.notificationLayout.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        0,
                        layoutParams.rightMargin,
                        (int) context.getResources().getDimension(R.dimen.dp_40));
            } else {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) missedCallHolder.notificationLayout.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        0,
                        layoutParams.rightMargin,
                        (int) context.getResources().getDimension(R.dimen.dp_5));
            }
            // A read flag of exactly "0" gives the unread_notification colour; any other value
            // shows white.
            if (notificationsList.get(position).getIsRead().equals("0")) {
                missedCallHolder.relativeLayout.setBackgroundColor(
                        context.getResources().getColor(R.color.unread_notification));
            } else {
                missedCallHolder.relativeLayout.setBackgroundColor(
                        context.getResources().getColor(R.color.white));
            }
            NotificationsBean notificationsBean =
                    notificationsList.get(position);

            // Only the exact string "20" shows the missedcall image; any other id routed to this
            // holder, such as 26, shows missedvideo.
            if (String.valueOf(20).equals(notificationsBean.getMessageId())) {
                missedCallHolder.mCallTypeImg.setImageResource(R.drawable.missedcall);
            } else {
                missedCallHolder.mCallTypeImg.setImageResource(R.drawable.missedvideo);
            }

            Glide.with(context).load(notificationsBean.getSenderImage()).into(missedCallHolder.senderImage);
            // Spaced and dotted meridiem markers become AM or PM before the remaining periods are
            // removed; that order matters, because removing periods first would leave "a m"
            // unmatched. Example: "10:15 p. m." becomes "10:15 PM".
            String date = appUtils.getFormattedDateFeedTime(notificationsBean.getCreatedDate());
            date = date
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM")
                    .replace(".", "");
            // Upper-cases only the first character and keeps the rest as it is, so a date text
            // starting with a lowercase letter is shown with a capital.
            String dateCapitalized = date.substring(0, 1).toUpperCase() + date.substring(1);
            missedCallHolder.time.setText(dateCapitalized);
            // This layout shows the sender name as its text, not the message body.
            missedCallHolder.notificationText.setText(notificationsBean.getSenderName());
        } else if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Same margin rules as the missed-call rows: dp_5 on top for the first row, dp_40
            // below for the last, dp_5 below for the rest.
            if (position == 0) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) myViewHolder.notificationLayout.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        (int) context.getResources().getDimension(R.dimen.dp_5),
                        layoutParams.rightMargin,
                        (int) context.getResources().getDimension(position == notificationsList.size() - 1
                                ? R.dimen.dp_40 : R.dimen.dp_5));
            } else if (position == notificationsList.size() - 1) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) myViewHolder.notificationLayout.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        0,
                        layoutParams.rightMargin,
                        (int) context.getResources().getDimension(R.dimen.dp_40));
            } else {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) myViewHolder.notificationLayout.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin,
                        0,
                        layoutParams.rightMargin,
                        (int) context.getResources().getDimension(R.dimen.dp_5));
            }
            // As above, only a read flag of "0" marks the row unread.
            if (notificationsList.get(position).getIsRead().equals("0")) {
                myViewHolder.relativeLayout.setBackgroundColor(
                        context.getResources().getColor(R.color.unread_notification));
            } else {
                myViewHolder.relativeLayout.setBackgroundColor(
                        context.getResources().getColor(R.color.white));
            }
            NotificationsBean notificationsBean =
                    notificationsList.get(position);

            Glide.with(context).load(notificationsBean.getSenderImage()).into(myViewHolder.senderImage);
            String date = appUtils.getFormattedDateFeedTime(notificationsBean.getCreatedDate());
            date = date
                    .replace("a. m.", "AM")
                    .replace("p. m.", "PM")
                    .replace("am", "AM")
                    .replace("pm", "PM")
                    .replace("a.m.", "AM")
                    .replace("p.m.", "PM")
                    .replace(".", "");
            String dateCapitalized = date.substring(0, 1).toUpperCase() + date.substring(1);
            myViewHolder.time.setText(dateCapitalized);

            // The message goes into a SpannableStringBuilder so its leading part can be styled
            // before it is set on the text view.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(notificationsBean.getMessage());
            StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

            // Length of the leading part of the message shown in bold black
            int spanArg;
            // Id "3" bolds a fixed three characters and "24" a fixed four. The listed ids bold up
            // to the first space, or the whole message when it has none. Any other id bolds as
            // many leading characters as the sender name has. Example: id "28" with the message
            // "Someone viewed your profile" finds the space at index 7, so "Someone" is bold.
            if (notificationsBean.getMessageId().equals("3")) {
                spanArg = 3;
            } else if (notificationsBean.getMessageId().equals("24")) {
                spanArg = 4;
            } else if (notificationsBean.getMessageId().equals("28") || notificationsBean.getMessageId().equals("3")
                    || notificationsBean.getMessageId().equals("19") || notificationsBean.getMessageId().equals("29")
                    || notificationsBean.getMessageId().equals("25") || notificationsBean.getMessageId().equals("30")
                    || notificationsBean.getMessageId().equals("31") || notificationsBean.getMessageId().equals("32")
                    || notificationsBean.getMessageId().equals("33") || notificationsBean.getMessageId().equals("34")
                    || notificationsBean.getMessageId().equals("35") || notificationsBean.getMessageId().equals("36")
                    || notificationsBean.getMessageId().equals("37") || notificationsBean.getMessageId().equals("38")
                    || notificationsBean.getMessageId().equals("39") || notificationsBean.getMessageId().equals("40")
                    || notificationsBean.getMessageId().equals("41") || notificationsBean.getMessageId().equals("42")) {
                int spaceIndex = notificationsBean.getMessage().indexOf(" ");
                spanArg = spaceIndex < 0 ? notificationsBean.getMessage().length() : spaceIndex;
            } else {
                spanArg = notificationsBean.getSenderName().length();
            }
            // setSpan throws when spanArg runs past the end of the message, for instance when the
            // sender name is longer than the message; the catch then leaves the text unstyled
            // instead of failing the bind.
            try {
                stringBuilder.setSpan(boldSpan, 0, spanArg, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The black colour covers the same leading range as the bold span.
                stringBuilder.setSpan(new ForegroundColorSpan
                        (Color.BLACK), 0, spanArg, 33);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myViewHolder.notificationText.setText(stringBuilder);
        }
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    /**
     * Converts the message id with NumberConversion and returns MISSED_VIEW for 26 or 20 and
     * OTHER_VIEW otherwise; this decides both the layout that is inflated and which branch of
     * onBindViewHolder runs.
     */
    @Override
    public int getItemViewType(int position) {
        if (NumberConversion.convertInInteger(notificationsList.get(position).getMessageId())
                == 26 || NumberConversion.convertInInteger(
                notificationsList.get(position).getMessageId())
                == 20) {
            return MISSED_VIEW;
        } else {
            return OTHER_VIEW;
        }
    }

    /**
     * Implemented by the adapter's owner to react to taps; onNotificationClicked receives the
     * adapter position of the tapped card.
     */
    public interface NotificationClickListener {
        void onNotificationClicked(int position);

        void onNotificationLongClicked(int position);
    }

    /**
     * Holder for the general layout; its views are looked up once here so that binding does not
     * search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView notificationLayout;
        private CustomTextView notificationText;
        private CustomTextView time;
        private CircleImageView senderImage;
        private RelativeLayout relativeLayout;

        MyViewHolder(View view) {
            super(view);
            notificationLayout = view.findViewById(R.id.notificationLayout);
            senderImage = view.findViewById(R.id.senderImage);
            notificationText = view.findViewById(R.id.notificationText);
            time = view.findViewById(R.id.time);
            relativeLayout = view.findViewById(R.id.relative_layout);
            // The listener is attached once per holder, not per bind, so it reads
            // getAdapterPosition at click time to report the row the holder shows now, not the one
            // it was first created for.
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationClickListener.onNotificationClicked(getAdapterPosition());
                }
            });
            ClickGuard.guard(notificationLayout);
        }
    }

    /**
     * Holder for the missed-call layout; it has the same views as MyViewHolder plus the call-type
     * image.
     */
    class MissedCallHolder extends RecyclerView.ViewHolder {
        private CardView notificationLayout;
        private RelativeLayout relativeLayout;
        private CustomTextView notificationText;
        private CustomTextView time;
        private CircleImageView senderImage;
        private ImageView mCallTypeImg;

        MissedCallHolder(View view) {
            super(view);
            notificationLayout = view.findViewById(R.id.notificationLayout);
            senderImage = view.findViewById(R.id.senderImage);
            notificationText = view.findViewById(R.id.notificationText);
            time = view.findViewById(R.id.time);
            relativeLayout = view.findViewById(R.id.relative_layout);
            mCallTypeImg = view.findViewById(R.id.mCallTypeImg);
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationClickListener.onNotificationClicked(getAdapterPosition());
                }
            });
            ClickGuard.guard(notificationLayout);
        }
    }
}
