/*
 * Serializable holder for five payment status strings: the user's subscription, gallery and match
 * values, plus the other user's subscription and match values. Being Serializable, it can be
 * stored in a Bundle or Intent extra.
 */
package com.dortevik.beans;

import java.io.Serializable;

/**
 * There is no validation: every field accepts any string, including null, through the constructor
 * or a setter.
 */
public class PaymentStatus implements Serializable {

    private String subscriptionPlan;
    private String galleryPlan;
    private String matchPayment;
    /**
     * The two otherUser fields cover only subscription and match; there is no gallery value for
     * the other user.
     */
    private String otherUserSubscriptionPlan;
    private String otherUserMatchPayment;


    /**
     * Argument order follows field order; all five are Strings, so swapped arguments still
     * compile.
     */
    public PaymentStatus(String subscriptionPlan, String galleryPlan, String matchPayment, String otherUserSubscriptionPlan, String otherUserMatchPayment) {
        this.subscriptionPlan = subscriptionPlan;
        this.galleryPlan = galleryPlan;
        this.matchPayment = matchPayment;
        this.otherUserSubscriptionPlan = otherUserSubscriptionPlan;
        this.otherUserMatchPayment = otherUserMatchPayment;
    }

    public String getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setSubscriptionPlan(String subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan;
    }

    public String getGalleryPlan() {
        return galleryPlan;
    }

    public void setGalleryPlan(String galleryPlan) {
        this.galleryPlan = galleryPlan;
    }

    public String getMatchPayment() {
        return matchPayment;
    }

    public void setMatchPayment(String matchPayment) {
        this.matchPayment = matchPayment;
    }

    public String getOtherUserSubscriptionPlan() {
        return otherUserSubscriptionPlan;
    }

    public void setOtherUserSubscriptionPlan(String otherUserSubscriptionPlan) {
        this.otherUserSubscriptionPlan = otherUserSubscriptionPlan;
    }

    public String getOtherUserMatchPayment() {
        return otherUserMatchPayment;
    }

    public void setOtherUserMatchPayment(String otherUserMatchPayment) {
        this.otherUserMatchPayment = otherUserMatchPayment;
    }
}
