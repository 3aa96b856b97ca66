/*
 * Full-screen activity that shows a promotional push notification. It reads the image URL, button
 * text, background colour, type and notification id from the launching intent's extras. When a
 * type is present, it reports the notification to OpenViewNotification, binds the views, and loads
 * the image with Glide behind a progress indicator. Tapping the button routes the user according
 * to the notification type and to the user type and subscription flag stored in the session, then
 * closes this screen. Notifications in the system tray are cleared once the UI is set up.
 */
package com.dortevik.pushnotification

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.dortevik.R
import com.dortevik.activities.MyAlertDialogActivity
import com.dortevik.call.CallPlanActivity
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.home.HomeActivity
import com.dortevik.home.maps.MapsActivity
import com.dortevik.me.myProfile.MyProfileActivity
import com.dortevik.pushnotification.bean.Data
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.SessionMgmt

class PushNotificationDialog : AppCompatActivity() {
    private var mainConstLayoutBack:ConstraintLayout?=null
    private var notificationImage:ImageView?=null
    private var sessionMgmt: SessionMgmt? = null
    private var btnPushNotification:AppCompatButton?=null
    private var popUpImageUrl:String?=null
    private var backgroundColor:String?=null
    private var buttonText:String?=null
    private var userDetails:Data?=null
    private var type:String?=null
    private var notification_Id:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_notification_dialog)
        // The session is created before initUI, because the button's click listener reads it on
        // every tap.
        sessionMgmt= SessionMgmt(this)
        val intent = intent
        val bundle = intent.extras
        initUI(bundle)
        NotificationUtils.clearNotifications(this)
    }
    /**
     * Every field is read with a safe call, so a missing bundle or a missing key leaves that field
     * null.
     */
    private fun initUI(b: Bundle?) {
        popUpImageUrl= b?.getString("popUpImageUrl")
        buttonText= b?.getString("buttonText")
        backgroundColor= b?.getString("backgroundColor")
        type=b?.getString("type")
        notification_Id=b?.getString("notification_Id")
        // View lookup, image loading and the open report all happen only when the launching intent
        // has a "type" extra.
        if(type!=null) {
            val notificationUpdate = OpenViewNotification()
            // The notification id is passed through as read, and may be null if the extra was
            // absent.
            notificationUpdate.updateNotificationCount(this@PushNotificationDialog, notification_Id, "2")

            mainConstLayoutBack = findViewById(R.id.mainConstlayoutPushNotification)
            notificationImage = findViewById(R.id.imgPushNotification)
            btnPushNotification = findViewById(R.id.btnPushNotification)
            val imgPushNotificationBack: AppCompatImageView = findViewById(R.id.imgPushNotificationBack)
            // The back image closes the screen without any routing.
            imgPushNotificationBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
            // A null buttonText leaves the button without text.
            btnPushNotification!!.text = buttonText
            if (backgroundColor != null) {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" (for example,
                // "#FF0000" is red) and throws on text it cannot parse.
                mainConstLayoutBack!!.setBackgroundColor(Color.parseColor(backgroundColor))
            }
            // The progress indicator is shown before the load and dismissed in both listener
            // callbacks, so it closes whether the image loads or fails.
            CustomProgress.get().showProgress(this, false)
            Glide.with(this)
                    .load(popUpImageUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            CustomProgress.get().disMissProgress()
                            // Returning false lets Glide go on with its default handling, so the
                            // target still gets the image or the error result.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            CustomProgress.get().disMissProgress()
                            return false
                        }
                    }).into(notificationImage!!)
        }
                btnPushNotification?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The user type is read again on each tap rather than cached.
                        val userType: String? = sessionMgmt?.getKeyUserType()
                        if(sessionMgmt!!.isLoggedIn()) {
                            // For user type "3", types "46" to "48" just close the screen, while
                            // "49", "50" and "51" open the map, home and profile screens.
                            if (userType=="3"){
                                // This when has no else branch, so a type outside "46" to "51", or
                                // a null type, leaves the screen open after a tap.
                                when (type) {
                                    "46" -> {
                                        finish()
                                    }
                                    "47" -> {
                                        finish()
                                    }
                                    "48" -> {
                                        finish()
                                    }
                                    "49" ->{
                                        val intent = Intent(this@PushNotificationDialog, MapsActivity::class.java)
                                        startActivity(intent)
                                        // Finishing right after startActivity keeps this screen
                                        // out of the back stack, so Back from the new screen does
                                        // not return here.
                                        finish()
                                    }
                                    "50" ->{
                                        val intent = Intent(this@PushNotificationDialog, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    "51" ->{
                                        val intent = Intent(this@PushNotificationDialog, MyProfileActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }

                            } else {
                                // For other user types, "46" depends on the subscription flag, and
                                // "47" and "48" only lead anywhere for user type "4".
                                when (type) {
                                    "46" -> {
                                        // A subscription flag of exactly "1" closes the screen.
                                        // Any other value, null included, opens
                                        // MyAlertDialogActivity.
                                        if(sessionMgmt?.getIsSubscribed()=="1") {
                                            finish()
                                        }
                                        else
                                        {
                                            val intent =
                                                    Intent(this@PushNotificationDialog, MyAlertDialogActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                    "47" -> {
                                        if(userType=="4") {
                                            // For example, user type "4" with a subscription flag
                                            // of "0" and type "47" opens PaymentActivity, while a
                                            // flag of "1" just closes the screen.
                                            if (sessionMgmt?.getIsSubscribed() != "1") {
                                                val intent =
                                                        Intent(this@PushNotificationDialog, PaymentActivity::class.java)
                                                startActivity(intent)
                                                finish()
                                            }
                                            else
                                            {
                                                finish()
                                            }
                                        }
                                        else
                                        {
                                            finish()
                                        }
                                    }
                                    "48" -> {
                                        // User type "4" opens CallPlanActivity for type "48"
                                        // whatever the subscription flag is.
                                        if(userType=="4") {
                                            val intent = Intent(this@PushNotificationDialog, CallPlanActivity::class.java)
                                            startActivity(intent)
                                            finish()
                                        }
                                        else
                                        {
                                            finish()
                                        }
                                    }
                                    "49" -> {
                                        val intent = Intent(this@PushNotificationDialog, MapsActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    "50" -> {
                                        val intent = Intent(this@PushNotificationDialog, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                    "51" -> {
                                        val intent = Intent(this@PushNotificationDialog, MyProfileActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                            }
                        }
                        else
                        {
                            // When the session is not logged in, the tap only closes the screen.
                            finish()
                        }

                    }
                });

        }


}
