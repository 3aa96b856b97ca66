package com.dortevik.home.newbie

import android.content.Context
import com.dortevik.home.onlineUsers.OnlineSwipeCardAdapter

/** The newbie tab's swipe cards: the online tab's card adapter for the same NewbieUsersBean rows. */
class NewbieSwipeCardAdapter(context: Context) : OnlineSwipeCardAdapter(context)
