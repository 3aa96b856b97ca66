package com.dortevik.me.myProfile;

import android.graphics.Bitmap;

/**
 * One picture or video of a user's gallery: its server id and file URL, the profile slot
 * ("steps" 1 to 3) it fills, the server file id, its like count and whether the viewer liked it,
 * and a locally picked bitmap waiting to be uploaded.
 */
public class MyImageBean {

    private String id;
    private String url;
    private String steps;
    private String fileId;
    private String likeCount = "";
    private String isLike = "";
    private Bitmap bitmap;

    public MyImageBean() {
    }

    public MyImageBean(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public MyImageBean(String id, String url, String steps) {
        this(id, url);
        this.steps = steps;
    }

    public MyImageBean(String id, String url, String fileId, String likeCount, String isLike) {
        this(id, url);
        this.fileId = fileId;
        this.likeCount = likeCount;
        this.isLike = isLike;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSteps() {
        return steps;
    }

    public String getFileId() {
        return fileId;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
