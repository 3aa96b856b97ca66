/*
 * Carries one reply's id, author name, text, reply count, date and profile image, and moves it
 * through a Parcel: writeToParcel writes the fields, the protected constructor reads them back in
 * the same order, and CREATOR calls that constructor when the framework rebuilds the object.
 */
package com.dortevik.feeds.feedDetails;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reply to a feed comment. Parcelable because the reply list of a comment travels to
 * FeedCommentReplyActivity as a parcelable array list extra.
 */
public class ReplyBean implements Parcelable {
    private Integer id;
    private String fullName, comment, replyCount, createdDate, profileImage;

    public ReplyBean(Integer id, String fullName, String comment, String replyCount, String createdDate, String profileImage) {
        this.id = id;
        this.fullName = fullName;
        this.comment = comment;
        this.replyCount = replyCount;
        this.createdDate = createdDate;
        this.profileImage = profileImage;
    }

    protected ReplyBean(Parcel in) {
        // A marker byte of 0 means the id was null; otherwise the int follows it (id 7 is written
        // as byte 1, then 7).
        id = in.readByte() == 0 ? null : in.readInt();
        // The strings are read in the order writeToParcel writes them, so reordering either side
        // shifts every field.
        fullName = in.readString();
        comment = in.readString();
        replyCount = in.readString();
        createdDate = in.readString();
        profileImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker is needed because writeInt cannot take null, and unboxing a null id would
        // throw NullPointerException.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(fullName);
        dest.writeString(comment);
        dest.writeString(replyCount);
        dest.writeString(createdDate);
        dest.writeString(profileImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks up this field by the name CREATOR to rebuild instances.
     */
    public static final Creator<ReplyBean> CREATOR = new Creator<ReplyBean>() {
        @Override
        public ReplyBean createFromParcel(Parcel in) {
            return new ReplyBean(in);
        }

        @Override
        public ReplyBean[] newArray(int size) {
            return new ReplyBean[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getComment() {
        return comment;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
