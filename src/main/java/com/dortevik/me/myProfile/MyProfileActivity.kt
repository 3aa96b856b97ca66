/*
 * Hosts the profile screen, showing a view fragment first and switching to an edit fragment from
 * the header button. The button's label acts as the mode flag. When it reads the save string, a
 * tap asks the edit fragment to submit through callApi. Otherwise a tap builds the edit fragment
 * from the view fragment's loaded response. changeFragment returns to viewing. Activity and
 * permission results are forwarded to the fragment found in the container, cast as the edit
 * fragment.
 */
package com.dortevik.me.myProfile

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat

import com.dortevik.R
import com.dortevik.croperino.Croperino
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import kotlinx.android.synthetic.main.activity_my_profile.*

class MyProfileActivity: SocketBaseActivity(){
    // Kept so the edit flow can hide this instance and changeFragment can show it again.
    private var fragmentViewProfile: ViewProfileFragment? = null
    // Created anew on each switch into edit mode and hidden by changeFragment(false).
    private var editProfileFragment: EditProfileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.MY_PROFILE_SCREEN,"")
    }

    private fun initUI() {
        backButton.setOnClickListener {
            finish()
        }
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentViewProfile = supportFragmentManager.findFragmentByTag("viewProfile") as? ViewProfileFragment
        editProfileFragment = supportFragmentManager.findFragmentByTag("editProfile") as? EditProfileFragment
        if (fragmentViewProfile == null) {
            fragmentViewProfile = ViewProfileFragment()
            // The "viewProfile" tag is what the edit button uses to find this fragment.
            fragmentTransaction.add(R.id.profileContainer, fragmentViewProfile!!, "viewProfile").show(fragmentViewProfile!!).commit()
        }

        // The same button opens the editor or, while editing, saves the profile
        editProfile.setOnClickListener {
            if(editProfile.text.toString() != getString(R.string.save)){
                val fragment = supportFragmentManager.findFragmentByTag("viewProfile") as ViewProfileFragment
                val response = fragment.getResponse()
                // An empty response means the profile has not loaded, so the tap does nothing.
                if (response != "") {
                    try {
                        val supportFragmentManager2 = supportFragmentManager
                        val fragmentTransaction2 = supportFragmentManager2.beginTransaction()
                        editProfileFragment?.takeIf { it.isAdded }?.let { fragmentTransaction2.remove(it) }
                        editProfileFragment = EditProfileFragment()
                        val bundle = Bundle()
                        bundle.putString("response", response)
                        editProfileFragment?.arguments = bundle
                        // The view fragment is hidden rather than removed, so the same instance
                        // can be shown again later.
                        fragmentTransaction2.hide(fragmentViewProfile!!)
                        fragmentTransaction2.add(R.id.profileContainer, editProfileFragment!!, "editProfile").show(editProfileFragment!!).commit()
                        // Setting the label to save makes the next tap take the submit branch.
                        editProfile.text = getString(R.string.save)
                        profile_title.text = getString(R.string.edit_profile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }else{
                // The cast throws if the fragment found in the container is not the edit fragment.
                val fragment = supportFragmentManager.findFragmentById(R.id.profileContainer) as EditProfileFragment
                fragment.callApi()
            }
        }
    }

    // Resets the header to its view-mode labels. With true, it replaces everything in the
    // container with a fresh ViewProfileFragment under the same tag, so the profile loads again.
    // With false, it hides the edit fragment and shows the existing view fragment.
    fun changeFragment(showViewProfile: Boolean) {
        editProfile.text = getString(R.string.edit)
        profile_title.text = getString(R.string.my_profile)
        if (showViewProfile) {
            val supportFragmentManager = supportFragmentManager
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentViewProfile = ViewProfileFragment()
            fragmentTransaction.replace(R.id.profileContainer, fragmentViewProfile!!, "viewProfile").commit()
        } else {
            // A null fragment field makes the !! throw, which is caught and printed after the
            // labels have already been reset.
            try {
                val supportFragmentManager2 = supportFragmentManager
                val fragmentTransaction2 = supportFragmentManager2.beginTransaction()
                fragmentTransaction2.hide(editProfileFragment!!)
                fragmentTransaction2.show(fragmentViewProfile!!)
                fragmentTransaction2.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun enableEditText() {
        editProfile.setTextColor(ContextCompat.getColor(this, R.color.yellowDark))
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request codes 1, 55 and 3 reach the fragment; all other results stop at the
        // superclass.
        if (requestCode == Croperino.REQUEST_CAMERA || requestCode == 55 || requestCode == Croperino.REQUEST_GALLERY) {
            val fragment = supportFragmentManager.findFragmentById(R.id.profileContainer) as EditProfileFragment
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result is forwarded, so this cast runs whatever the request code.
        val fragment = supportFragmentManager.findFragmentById(R.id.profileContainer) as EditProfileFragment
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
