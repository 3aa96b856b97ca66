/*
 * Carries a received OTP string and a flag telling whether waiting for it timed out, both read and
 * written through plain accessors.
 */
package com.dortevik.smsreteriver;

public class OTPStatusBean {

    private boolean isOTPTimeOut;
    private String otp;

    public boolean isOTPTimeOut() {
        return isOTPTimeOut;
    }

    public void setOTPTimeOut(boolean OTPTimeOut) {
        isOTPTimeOut = OTPTimeOut;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

}
