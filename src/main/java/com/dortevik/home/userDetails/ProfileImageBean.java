package com.dortevik.home.userDetails;

import com.dortevik.beans.PaymentStatus;

import java.io.Serializable;

/** One picture of a profile pager: its URL and the viewer's payment state that decides blur and lock. */
public class ProfileImageBean implements Serializable {
    private String mProfileUrl;
    private PaymentStatus paymentStatus;

    public ProfileImageBean() {
    }

    public ProfileImageBean(String mProfileUrl, PaymentStatus paymentStatus) {
        this.mProfileUrl = mProfileUrl;
        this.paymentStatus = paymentStatus;
    }

    public String getmProfileUrl() {
        return mProfileUrl;
    }

    public void setmProfileUrl(String mProfileUrl) {
        this.mProfileUrl = mProfileUrl;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
}
