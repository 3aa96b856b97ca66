package com.dortevik.home.newbie;

import android.content.Context;

import com.dortevik.home.onlineUsers.RecentUsersAdapter;

import java.util.List;

/**
 * The newbie list shows the same NewbieUsersBean rows (newbie_users_item) as the online list, so
 * it is that adapter under the name the newbie tab uses.
 */
public class NewbieUsersAdapter extends RecentUsersAdapter {
    public NewbieUsersAdapter(Context context, List<NewbieUsersBean> usersList) {
        super(context, usersList);
    }
}
