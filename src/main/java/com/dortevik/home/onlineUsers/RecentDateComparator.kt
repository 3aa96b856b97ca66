package com.dortevik.home.onlineUsers

import com.dortevik.home.newbie.NewbieUsersBean

// Orders users by recent date, newest first.
class RecentDateComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Arguments are swapped so later dates sort first. Casting fails for items that are not
        // NewbieUsersBean; null dates sort last.
        return compareValues(((o1 as NewbieUsersBean).recentDate), ((o as
                NewbieUsersBean).recentDate))

    }
}
