/*
 * Binds every ReplyBean in its list into a reply_item row, with the avatar, name, text and a
 * localized "time ago" label, and shows no collapsed state. The language tag is fixed when the
 * adapter is constructed. updateList swaps in a new list and redraws everything. getItemCount
 * reads list.size(), so updateList must run before the RecyclerView lays out; until then, list is
 * null.
 */
package com.dortevik.feeds.feedDetails;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.github.marlonlom.utilities.timeago.TimeAgoMessages;
import com.dortevik.R;
import com.dortevik.utils.AppUtils;
import com.dortevik.views.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReplyAdapter2 extends RecyclerView.Adapter<ReplyAdapter2.MyViewHolder> {
    private Context context;
    private List<ReplyBean> list;
    private int initialCount = 1;
    private int count = initialCount;
    private AppUtils appUtils;
    private String langId;

    ReplyAdapter2(Context context, String langId) {
        this.context = context;
        this.langId = langId;
        appUtils = new AppUtils();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        ReplyBean reply = list.get(i);
        Glide.with(context).load(reply.getProfileImage()).into(myViewHolder.replierImage);
        myViewHolder.replierName.setText(reply.getFullName());
        myViewHolder.reply.setText(reply.getComment());
        // Dates must match "yyyy-MM-dd HH:mm:ss" and are parsed in the device's default time zone;
        // a mismatch is logged and leaves date null.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(reply.getCreatedDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
         // A null date means the parse failed, so the row shows the just_now string instead of a
         // relative time.
         if(date!=null) {

             // Logs the parsed date under the CURRENTTIME tag on each bind.
             Log.d("CURRENTTIME", date.toString());

             // langId comes from the constructor and picks the language of the TimeAgo messages,
             // such as "en".
             Locale current = Locale.forLanguageTag(langId);
             TimeAgoMessages messages = new TimeAgoMessages.Builder().withLocale(current).build();
             String timeAgo = TimeAgo.using(date.getTime(), messages);
             myViewHolder.replyTime.setText(timeAgo);
         }
         else{
             myViewHolder.replyTime.setText(context.getString(R.string.just_now));
         }
    }

    @Override
    public int getItemCount() {
        // One row per reply, with no cap.
        return list.size();
    }

    void updateList(List<ReplyBean> list) {
        this.list = list;
        // A full data-set refresh, because the new list may differ in length and content.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView replierImage;
        private CustomTextView replierName;
        private CustomTextView replyTime;
        private CustomTextView reply;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            replierImage = itemView.findViewById(R.id.replierImage);
            replierName = itemView.findViewById(R.id.replierName);
            reply = itemView.findViewById(R.id.reply);
            replyTime = itemView.findViewById(R.id.replyTime);
        }
    }

}
