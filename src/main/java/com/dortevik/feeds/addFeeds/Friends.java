package com.dortevik.feeds.addFeeds;

/**
 * A friend (a match of the signed-in user) who can be tagged in a new feed.
 */
public class Friends {
    private String fid, name, userImage;
    private boolean checked;

    public Friends(String fid, String name, String userImage) {
        this.fid = fid;
        this.name = name;
        this.userImage = userImage;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getUserImage() {
        return userImage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
