package com.dortevik.home.maps;

/** Sticky event: a vote on a road flag finished; removed tells whether the flag was taken off the map. */
public class RemoveFlagBeen {
    private final boolean removed;

    public RemoveFlagBeen(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
