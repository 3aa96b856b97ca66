/*
 * Wraps a single mutable int gallery count so it can be passed around as one object.
 */
package com.dortevik.me.myProfile;

public class UpdateGalleryCount {

    private int galleryCount;

    public UpdateGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }
}
