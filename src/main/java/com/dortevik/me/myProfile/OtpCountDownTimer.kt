/*
 * Runs the OTP resend cooldown. On each tick it shows the remaining seconds and keeps the resend
 * button disabled and faded. On finish it hides the counter and re-enables the button. Both views
 * may be null, in which case the updates are skipped.
 */
package com.dortevik.me.myProfile

import android.os.CountDownTimer
import android.view.View

import com.dortevik.R
import com.dortevik.views.CustomTextView

class OtpCountDownTimer (private val fragment: EditProfileFragment, private val tvCountdownTimerCount: CustomTextView?,
                         private val resendOtp: CustomTextView?, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        tvCountdownTimerCount?.visibility = View.VISIBLE
        // Whole seconds are truncated and then incremented, so the counter never shows zero: 4300
        // ms gives 4 + 1 = 5, shown with the plural string, and 800 ms gives 0 + 1 = 1, shown with
        // the singular string.
        val seconds: Long = (millisUntilFinished / 1000 + 1)
        when {
            seconds>1 -> tvCountdownTimerCount?.text = "$seconds ${fragment.getString(R.string.seconds_timer)}"
            else -> tvCountdownTimerCount?.text = "$seconds ${fragment.getString(R.string.second_timer)}"
        }
        resendOtp?.isEnabled = false
        resendOtp?.alpha = 0.5f
    }

    override fun onFinish() {
        tvCountdownTimerCount?.visibility = View.GONE
        resendOtp?.isEnabled = true
        resendOtp?.alpha = 1f
        cancel()
    }
}
