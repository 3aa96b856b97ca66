/*
 * Carries a map of image beans keyed by integer as one event object; the constructor and setter
 * store the given map itself, not a copy.
 */
package com.dortevik.me.myProfile;

import java.util.HashMap;

public class ImagesEvent {

    private HashMap<Integer, MyImageBean> imageList;

    public ImagesEvent(HashMap<Integer, MyImageBean> imageList) {
        this.imageList = imageList;
    }

    public HashMap<Integer, MyImageBean> getImageList() {
        return imageList;
    }

    public void setImageList(HashMap<Integer, MyImageBean> imageList) {
        this.imageList = imageList;
    }
}
