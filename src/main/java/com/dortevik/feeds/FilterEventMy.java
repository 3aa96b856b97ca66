package com.dortevik.feeds;

/**
 * Search text typed in the feeds tab, posted to the my feeds list.
 */
public class FilterEventMy {
    private String filterText;

    public FilterEventMy(String filterText) {
        this.filterText = filterText;
    }

    public String getFilterText() {
        return filterText;
    }
}
