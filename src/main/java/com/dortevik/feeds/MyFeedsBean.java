/*
 * Holds one feed post for display and passing between screens: text, location, counts, author
 * details, an image gallery and a like flag, all set by the constructor. Its list position,
 * own-feed flag and ad payload are filled in later through setters. Implements Serializable, and
 * two beans count as equal when their ids are equal.
 */
package com.dortevik.feeds;

import com.dortevik.feeds.publicFeeds.AdsBean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every field, so a non-null gallery or adsBean must itself be
 * serializable.
 */
public class MyFeedsBean implements Serializable {

    /**
     * Coordinates and the like flag are kept as strings, not numbers or a boolean.
     */
    private String feedDescription,feedTitle,feedLocationLongitude,feedLocationLatitude,
            feedLocationCountry,feedLocationState,feedLocationCity,feedAddress,timePosted,isLike;
    /**
     * Boxed Integers, so these can be null; equals relies on id.
     */
    private Integer id,likeCount,commentCount;
    private String userId,userProfileImage,fullName;
    private List<String> gallery;
    /**
     * Not set by the constructor, so it stays null until setIsMyFeed is called.
     */
    private String isMyFeed;
    /**
     * Primitive int, so it defaults to 0 until setPosition is called.
     */
    private int position;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public String getFeedDescription() {
        return feedDescription;
    }

    /**
     * The parameter order differs from the field order, with id, userId and the two counts coming
     * after the location fields, so positional arguments are easy to swap. The gallery list is
     * stored as given, not copied.
     */
    public MyFeedsBean(String feedDescription, String feedTitle, String feedLocationLongitude,
                       String feedLocationLatitude, String feedLocationCountry, String feedLocationState,
                       String feedLocationCity, Integer id, String userId, Integer likeCount,
                       Integer commentCount, String fullName, String userProfileImage, List<String> gallery,
                       String timePosted, String feedAddress, String isLike) {
        this.feedDescription = feedDescription;
        this.feedTitle = feedTitle;
        this.feedLocationLongitude = feedLocationLongitude;
        this.feedLocationLatitude = feedLocationLatitude;
        this.feedLocationCountry = feedLocationCountry;
        this.feedLocationState = feedLocationState;
        this.feedLocationCity = feedLocationCity;
        this.id = id;
        this.userId = userId;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.fullName = fullName;
        this.userProfileImage = userProfileImage;
        this.gallery = gallery;
        this.timePosted = timePosted;
        this.feedAddress = feedAddress;
        this.isLike = isLike;
    }

    public String getIsMyFeed() {
        return isMyFeed;
    }

    public void setIsMyFeed(String isMyFeed) {
        this.isMyFeed = isMyFeed;
    }

    public void setFeedDescription(String feedDescription) {
        this.feedDescription = feedDescription;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public String getFeedLocationLongitude() {
        return feedLocationLongitude;
    }

    public void setFeedLocationLongitude(String feedLocationLongitude) {
        this.feedLocationLongitude = feedLocationLongitude;
    }

    public String getFeedLocationLatitude() {
        return feedLocationLatitude;
    }

    public void setFeedLocationLatitude(String feedLocationLatitude) {
        this.feedLocationLatitude = feedLocationLatitude;
    }

    public String getFeedLocationCountry() {
        return feedLocationCountry;
    }

    public void setFeedLocationCountry(String feedLocationCountry) {
        this.feedLocationCountry = feedLocationCountry;
    }

    public String getFeedLocationState() {
        return feedLocationState;
    }

    public void setFeedLocationState(String feedLocationState) {
        this.feedLocationState = feedLocationState;
    }

    public String getFeedLocationCity() {
        return feedLocationCity;
    }

    public void setFeedLocationCity(String feedLocationCity) {
        this.feedLocationCity = feedLocationCity;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public void setGallery(List<String> gallery) {
        this.gallery = gallery;
    }

    public String getTimePosted() {
        return timePosted;
    }

    public void setTimePosted(String timePosted) {
        this.timePosted = timePosted;
    }

    public String getFeedAddress() {
        return feedAddress;
    }

    public void setFeedAddress(String feedAddress) {
        this.feedAddress = feedAddress;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    /**
     * Null unless setAdsBean is called after construction.
     */
    private AdsBean adsBean;

    public AdsBean getAdsBean() {
        return adsBean;
    }

    public void setAdsBean(AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    /**
     * Compares ids only, so beans with id 7 are equal whatever their other fields hold. This is
     * the test used by List.contains, indexOf and remove(Object). The bean passed in must have a
     * non-null id.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MyFeedsBean && ((MyFeedsBean) obj).id.equals(id);
    }
}
