/*
 * Binds ReplyBean replies into reply_item rows showing the avatar, name, text and a localized
 * "time ago" label. The number of rows comes from count rather than from the list size, so the
 * list can be collapsed to its first reply or expanded to all of them. updateList must run before
 * the RecyclerView asks for a count, because list stays null until then and getCount reads
 * list.size(). updateList does not notify the RecyclerView; setCount does, after each toggle.
 */
package com.dortevik.feeds.feedDetails;

import android.content.Context;
import android.os.Build;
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

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.MyViewHolder> {
    private Context context;
    private List<ReplyBean> list;
    /**
     * count equal to initialCount means collapsed, showing one reply; any other value is an
     * expanded row count.
     */
    private int initialCount = 1;
    private int count = initialCount;
    private AppUtils appUtils;
    private String langId = "en";

    ReplyAdapter(Context context){
        this.context = context;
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
        // Created dates must match "yyyy-MM-dd HH:mm:ss" and are read in the device's default time
        // zone; any other format fails the parse and leaves date null.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try{
            date = formatter.parse(reply.getCreatedDate());
        }catch(ParseException e){
            e.printStackTrace();
        }
        // A reply whose date cannot be parsed shows the "just now" text, as in ReplyAdapter2.
        if (date != null) {
            // langId is a language tag, "en" unless updateList supplies another, and it picks the
            // language of the TimeAgo messages.
            Locale current = Locale.forLanguageTag(langId);
            TimeAgoMessages messages = new TimeAgoMessages.Builder().withLocale(current).build();
            String timeAgo = TimeAgo.using(date.getTime(), messages);
            myViewHolder.replyTime.setText(timeAgo);
        } else {
            myViewHolder.replyTime.setText(context.getString(R.string.just_now));
        }
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * While collapsed, an empty list drops count to 0 so no row is bound for a missing item.
     * updateList collapses it again, so the replies of the next list show.
     */
    int getCount(){
        if(count == initialCount){
            if((list.size()) < 1){
                count = 0;
            }
        }
        return count;
    }

    /**
     * Toggles between states: with 4 replies, a collapsed count of 1 becomes 4, and the next call
     * sets it back to 1. With one reply, both states show the same single row. With an empty list,
     * count 0 goes to 1, and getCount then drops it back to 0.
     */
    void setCount(){
        if(count == initialCount){
            count = list.size();
        }else{
            count = initialCount;
        }

        notifyDataSetChanged();
    }

    void updateList(List<ReplyBean> list, String langId){
        this.list = list;
        // Only a count of 0 is reset here. An expanded count keeps the value taken from the
        // previous list's size.
        if (count == 0) count = initialCount;
        this.langId = langId;
    }

    /**
     * Looks up the four row views once per holder so that binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView replierImage;
        private CustomTextView replierName;
        private CustomTextView replyTime;
        private CustomTextView reply;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            replierImage = itemView.findViewById(R.id.replierImage);
            replierName = itemView.findViewById(R.id.replierName);
            replyTime = itemView.findViewById(R.id.replyTime);
            reply = itemView.findViewById(R.id.reply);
        }
    }

}
