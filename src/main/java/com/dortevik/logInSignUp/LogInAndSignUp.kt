package com.dortevik.logInSignUp

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.dortevik.R
import com.dortevik.croperino.Croperino
import com.dortevik.baseClasses.BaseActivity
import com.dortevik.home.HomeActivity
import com.dortevik.pushnotification.bean.Data

/**
 * Host of the sign-in and sign-up screens, started by SplashActivity, logout and the logged-out
 * pushes. A logged-in user whose sign-up is complete goes on to HomeActivity with the push extras;
 * an unfinished sign-up resumes at its step; everyone else lands on SignInSignUpFragment.
 */
class LogInAndSignUp : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in_and_sign_up)
        if (savedInstanceState == null) {
            route()
        }
    }

    private fun route() {
        val session = sessionMngmnt
        if (session != null && session.isLoggedIn) {
            when (session.isRegistrationConfirmed()) {
                "0" -> showFragment(SignUpStep2Fragment())
                "3" -> showFragment(UploadPhotosFragment())
                "2" -> showFragment(SignUpStep3Fragment())
                else -> {
                    val home = Intent(this, HomeActivity::class.java)
                    intent.extras?.let { home.putExtras(it) }
                    startActivity(home)
                    finish()
                }
            }
        } else {
            // The landing screen reads these keys from its arguments; the push popup fields come
            // inside the "userData" JSON that the logged-out notification carries.
            val extras = intent.extras
            val args = Bundle()
            args.putString("type", extras?.getString("type"))
            args.putString("notification_Id", extras?.getString("notification_Id"))
            val userData = Gson().fromJson(extras?.getString("userData"), Data::class.java)
            args.putString("backgroundColor", extras?.getString("backgroundColor") ?: userData?.getBackgroundColor())
            args.putString("buttonText", extras?.getString("buttonText") ?: userData?.getButtonText())
            args.putString("popUpImageUrl", extras?.getString("popUpImageUrl") ?: userData?.getPopUpImageUrl())
            val fragment = SignInSignUpFragment()
            fragment.arguments = args
            showFragment(fragment)
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * The photo chooser and the crop screen are started from this activity, so their results
     * (camera 1, gallery 3, crop 55) arrive here and go on to the sign-up step showing in the
     * container.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if ((requestCode == Croperino.REQUEST_CAMERA || requestCode == Croperino.REQUEST_GALLERY || requestCode == 55) && fragment is UploadPhotosFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * UploadPhotosFragment asks for the camera and storage through this activity (request 10), so
     * the answer is handed on to it, and the chooser opens once both are granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (requestCode == 10 && fragment is UploadPhotosFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
