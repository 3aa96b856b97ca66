package com.dortevik.me.myGifts;

/**
 * One kind of gift in the sent or received strip: name, image, how many of it were exchanged, its
 * id and whether it is the selected gift whose users are listed.
 */
public class GiftsBean {
    private String giftName, giftImage, giftCount, giftId;
    private boolean isSelected;

    public GiftsBean(String giftName, String giftImage, String giftCount, String giftId, boolean isSelected) {
        this.giftName = giftName;
        this.giftImage = giftImage;
        this.giftCount = giftCount;
        this.giftId = giftId;
        this.isSelected = isSelected;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public String getGiftId() {
        return giftId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
