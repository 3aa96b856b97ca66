/*
 * Holds one gift's name, image reference and id, plus a mutable selection flag that
 * SendGiftsAdapter flips on tap and reads to build the chosen ids.
 */
package com.dortevik.me.myGifts.sendGift;

public class SendGiftsBean {
    private String giftName, GiftImage, giftId;
    /**
     * Starts from the constructor argument. The adapter changes only this field after
     * construction, through setSelected.
     */
    private boolean isSelected;

    public SendGiftsBean(String giftName, String giftImage, String giftId, boolean isSelected) {
        this.giftName = giftName;
        GiftImage = giftImage;
        this.giftId = giftId;
        this.isSelected = isSelected;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return GiftImage;
    }

    public void setGiftImage(String giftImage) {
        GiftImage = giftImage;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
