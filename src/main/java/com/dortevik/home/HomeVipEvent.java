package com.dortevik.home;

/** Sticky event: a filter was applied on tab "from" (0 nearby, 1 online, 3 newbie); the VIP strip follows it. */
public class HomeVipEvent {
    private final int from;

    public HomeVipEvent(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
