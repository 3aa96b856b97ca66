/*
 * Holds one call plan's minute label, price text, product plan identifier and popular flag, all
 * set in the constructor and changeable through setters.
 */
package com.dortevik.call.bean;

public class CallPlanPojo {

    public CallPlanPojo(String minute, String amount, String productPlan, boolean isShowPopular) {
        this.minute = minute;
        this.amount = amount;
        this.productPlan = productPlan;
        this.isShowPopular = isShowPopular;
    }

    String minute;

    String amount;

    String productPlan;

    /**
     * When true, the plan list draws this entry's row with the green background and green text.
     */
    boolean isShowPopular;

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean getIsShowPopular() {
        return isShowPopular;
    }

    public void setIsShowPopular(boolean isShowPopular) {
        this.isShowPopular = isShowPopular;
    }

    public String getProductPlan() {
        return productPlan;
    }

    public void setProductPlan(String productPlan) {
        this.productPlan = productPlan;
    }
}
