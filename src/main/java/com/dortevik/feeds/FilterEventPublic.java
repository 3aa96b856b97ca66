package com.dortevik.feeds;

/**
 * Search text typed in the feeds tab, posted to the public feeds list.
 */
public class FilterEventPublic {
    private String filterText;

    public FilterEventPublic(String filterText) {
        this.filterText = filterText;
    }

    public String getFilterText() {
        return filterText;
    }
}
