/*
 * Runs the first sign-up step, either with email and password or through Facebook, and routes the
 * user on from the server's reply. Clicks wired in initUI lead to isValid and then callSignUpApi,
 * or to fbSignIn; a Facebook profile JSON that arrives in facebookResponse goes through
 * parseFBData and then callSocialLogin. Both POST requests report to this fragment as listener,
 * and onResult tells them apart by request code. On success it stores session values, clears the
 * fragment back stack and shows the next step, or opens HomeActivity. The Facebook string
 * properties are written by parseFBData before callSocialLogin reads them.
 */
package com.dortevik.logInSignUp

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.facebook.FacebookSdk
import com.dortevik.R
import com.dortevik.activities.CMSActivity
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.FBLoginBaseFragment
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.utils.DateFormatUtils
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.home.HomeActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.fragment_sign_up_step1.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Purpose -  This  class is used for Sign up Step 1
 */
class SignUpFragment : FBLoginBaseFragment(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Request codes passed to executeRequest and compared again in onResult to tell which request
     * a reply belongs to, so the two values must stay distinct.
     */
    private val codeSignUp = 1
    private val codeFacebookSignUp = 2

    /**
     * Facebook profile values filled by parseFBData. They start empty and stay empty for keys the
     * profile lacks, because optString returns an empty string for a missing key.
     */
    private var fbIdStr: String = ""
    private var nameStr: String = ""
    private var emailStr: String = ""
    private var genderStr: String = ""
    private var birthdayStr: String = ""
    private var profilePictureStr: String = ""

    /**
     * Only forwards the profile JSON; all parsing and the follow-up request happen in parseFBData.
     */
    override fun facebookResponse(responseObject: JSONObject) {

        parseFBData(responseObject)

    }


    /**
     * The synthetic view references used below (email, password, signUpButton and others) resolve
     * against this inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater,  container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up_step1, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Facebook SDK is initialised before initUI wires the Facebook button, so it is set up
        // before fbSignIn can run.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext())
        initUI()
        // The age notice is shown every time the view is created, including when returning to this
        // screen.
        showAlertDialogforAge()
        // Reports this screen to analytics under the step 1 screen name.
        VipFirebaseAnalytics.getInstance().setScreenName(activity,ScreenNamesAndEvent.get.getSIGNUP_STEP_1_SCREEN(), "")

    }

    /**
     * Shows the age text from resources in a custom dialog on the hosting activity.
     */
    fun showAlertDialogforAge() {

        DialogManagerUtils.customDialog(activity, getString(R.string.age_alert_dialog), false)
    }

    /**
     * Method which provides a set of events
     * related to respective views
     */
    private fun initUI() {

        // clickable text span for term and conditions
        val clickableSpanTerms = object : ClickableSpan() {
            override fun onClick(p: View) {
                // The terms span opens CMSActivity with page extra "3", and the policy span below
                // uses "2"; CMSActivity decides what each value shows.
                startActivity(Intent(activity, CMSActivity::class.java).putExtra("page", "3"))
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                // ClickableSpan draws an underline by default, so turning it off leaves the links
                // only in link colour.
                ds?.isUnderlineText = false
            }
        }

        // clickable text span for privacy policy
        val clickableSpanPolicy = object : ClickableSpan() {
            override fun onClick(p: View) {
                startActivity(Intent(activity, CMSActivity::class.java).putExtra("page", "2"))
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
            }
        }



        // make text view clickable with span click listener
        appUtils!!.makeLinks(termsAndPolicy,
                arrayOf(getString(R.string.terms_of_service), getString(R.string.privacy_policy)),
                arrayOf(clickableSpanTerms, clickableSpanPolicy))


        // clickable text span for sign in
        val clickableSpanSignIn = object : ClickableSpan() {
            // Hides the keyboard, pops the current back-stack entry and then adds SignInFragment
            // as a new entry, so sign-in takes this screen's place instead of stacking above it.
            override fun onClick(p: View) {
                appUtils!!.hideKeyBoard(activity)
                activity?.supportFragmentManager?.popBackStack()
                activity?.supportFragmentManager?.beginTransaction()?.add(R.id.container, SignInFragment())?.addToBackStack(null)?.commit()
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
            }
        }


        // make text view clickable with span click listener
        appUtils!!.makeLinks(haveAccount,
                arrayOf(getString(R.string.sign_in)),
                arrayOf(clickableSpanSignIn))




        //----------------back press button click event------------------
        backButton.setOnClickListener {
            appUtils!!.hideKeyBoard(activity)
            // Back goes through the activity's normal back handling, which pops this fragment if
            // it is on the back stack.
            activity?.onBackPressed()
        }

        // ---------sign up button click event---------
        signUpButton.setOnClickListener {
            appUtils!!.hideKeyBoard(activity)

            // isValid either shows a toast for the first invalid field or sends the sign-up
            // request.
            isValid()
        }

        //----------------facebook click ---------
        logInWithFacebook.setOnClickListener {

            appUtils!!.hideKeyBoard(activity)
            // Connectivity is checked before starting Facebook login; callSocialLogin checks again
            // before sending its request.
            if (networkStatus?.isOnline(activity) == true) {

                fbSignIn()

            } else {
                CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            }
        }


        //---------- Close email text view ----------------------
        email.setOnTouchListener { v, event ->

            if (event != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    // The touch counts as hitting the right-hand drawable when x falls within the
                    // right padding area. For example, with width 600 and totalPaddingRight 80,
                    // any lift at x of 520 or more clears the field.
                    if (event.x >= (email.width - email.totalPaddingRight)) {
                        // touch on the right drawable clears the field
                        email.setText("")

                        // The event is still passed to the view so its normal touch handling runs;
                        // true is returned only when v is null.
                        return@setOnTouchListener v?.onTouchEvent(event) ?: true
                    }
                }

            }

            // Touches outside the drawable area get the view's default handling.
            v?.onTouchEvent(event) ?: false
        }
    }

    /**
     * Method which is used to check edit text validation where error message to be showed according to the field
     */
    private fun isValid() {
        // The checks run in order and the first failure shows its toast and stops. Only input that
        // passes all four reaches callSignUpApi. The empty checks trim the text, but the request
        // sends the text as typed.
        if (email.text.toString().trim() == "") {
            CustomToasts.get().infoToastShort(activity, getString(R.string.enter_an_email))

        } else if (!appUtils!!.isValidEmail(email)) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.enter_valid_email1))

        } else if (password.text.toString().trim() == "") {
            CustomToasts.get().infoToastShort(activity, getString(R.string.please_enter_password))

        } else if (!appUtils!!.isValidPassword(password.text.toString())) {
            CustomToasts.get().infoToastLong(activity, getString(R.string.enter_valid_password))

        } else {
            callSignUpApi()
        }

    }

    /**
     * Method which extracts data from facebook response
     */
    private fun parseFBData(jsonObject: JSONObject) {

        try {
            // Missing keys give empty strings here instead of exceptions, so only the picture
            // lookup below can fail.
            fbIdStr = jsonObject.optString("id")

            nameStr = jsonObject.optString("name")

            emailStr = jsonObject.optString("email")

            genderStr = jsonObject.optString("gender")

            // Gender text is mapped to numeric codes, male to "1" and female to "2". Any other
            // value, including an empty one, is kept unchanged.
            if (genderStr == "male") {
                genderStr = "1"
            } else if (genderStr == "female") {
                genderStr = "2"
            }

            birthdayStr = jsonObject.optString("birthday")

            // The raw Facebook birthday is converted by parseFacebookDob before it is stored and
            // sent.
            birthdayStr = appUtils!!.parseFacebookDob(birthdayStr)

            // getJSONObject throws when "picture" or its "data" object is absent. The catch is
            // then reached, so nothing is saved and callSocialLogin is not called.
            val pictureObj = jsonObject.getJSONObject("picture")
            val picture = pictureObj.getJSONObject("data")
            profilePictureStr = picture.optString("url")



            //save fields values here
            sessionMngmnt?.saveFbData(fbIdStr, nameStr, emailStr, genderStr, birthdayStr, profilePictureStr)
            //call api
            callSocialLogin()
        } catch (e: JSONException) {
            // On failure nothing is shown to the user and no request is sent.
            e.stackTrace
        }

    }

    /**
     * Method which calls api for social login
     */
    private fun callSocialLogin() {
        if (networkStatus?.isOnline(activity) == true) {

            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.socialSignUpUrl)

            request.setServiceResultListener(this)

            //body parameters
            val params = HashMap<String, String>()
            // The values read here are the ones stored by parseFBData just before this call.
            params["source_user_id"] = fbIdStr
            params["signup_source"] = "facebook"
            params["email"] = emailStr
            // If sessionMngmnt is null, Kotlin's toString on a null receiver yields the text
            // "null", and that text is sent as the value; the same applies to the other
            // session-backed parameters.
            params["latitude"] = sessionMngmnt?.getLat().toString()
            params["longitude"] = sessionMngmnt?.getLng().toString()
            params["device_token"] = sessionMngmnt?.getGcmToken().toString()
            // The device type is a fixed "1", the same in both requests.
            params["device_type_id"] = "1"
            params["lang_id"] = sessionMngmnt?.getKeyLanguage().toString()



            request.setParams(params)
            // codeFacebookSignUp tags the reply so onResult takes the Facebook branch.
            request.executeRequest(codeFacebookSignUp, true)

        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }


    }

    /**
     * Method which calls api for signUp
     */
    private fun callSignUpApi() {
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.SignUpUrl)

            request.setServiceResultListener(this)
            val params = HashMap<String, String>()

            //body parameters
            params["email"] = email.text.toString()
            params["password"] = password.text.toString()
            // The confirmation field is filled from the same password field, so both values always
            // match.
            params["c_password"] = password.text.toString()
            params["latitude"] = sessionMngmnt?.getLat().toString()
            params["longitude"] = sessionMngmnt?.getLng().toString()
            params["device_token"] = sessionMngmnt?.getGcmToken().toString()
            params["device_type_id"] = "1"

            params["lang_id"] = sessionMngmnt?.getKeyLanguage().toString()

            request.setParams(params)
            // codeSignUp tags the reply so onResult takes the email sign-up branch.
            request.executeRequest(codeSignUp, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }

    }

    /**
     * Method result of api
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {

        try {

            // A reply that is not valid JSON throws JSONException, which the catch at the end
            // turns into a generic error toast.
            val jsonObj = JSONObject(resultResponse)
            // Only status 1 counts as success. Any other value, including a missing status, which
            // optInt reads as 0, shows the server's message instead.
            val code = jsonObj.optInt("status")

            if (code == 1) {
                if (requestCode == codeSignUp) {

                    // Register event for sign up
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.getOnSuccessfullSignUp1(), ScreenNamesAndEvent.get.getOnSuccessfullSignUp1())

                    VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.getOnSuccessfullSignUp1())

                    // getJSONObject throws if "data" or "user_settings" is missing, and the catch
                    // then handles it.
                    val data = jsonObj.getJSONObject("data")
                    val user_settings = jsonObj.getJSONObject("user_settings")
                    // update the user setting in shared preference
                    appUtils!!.updateUserSettings(sessionMngmnt, user_settings)
                    sessionMngmnt?.createSessionStep1(data.optInt("id").toString(), data.optString("email"), data.optString("is_confirm"))
                    sessionMngmnt?.setKeyAuthToken(data.optString("oauth_token"))
                    sessionMngmnt?.setIsVerified(data.optString("is_verified"))
                    sessionMngmnt?.setIsEmailVerified(data.optString("activated"))
                    sessionMngmnt?.setKeyUserType(data.optString("group_id"))
                    sessionMngmnt?.setIsUserVip(data.optString("is_vip"))
                    // The password is taken from the field again here and saved to the session.
                    sessionMngmnt?.setPassword(password.text.toString())
                    sessionMngmnt?.setUserCreatedTimeStamp(DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", data?.optString("created_date")))
                    // Popping with null and the inclusive flag clears the whole back stack. The
                    // replace is not added to the back stack, so back cannot return to sign-up.
                    activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.container, SignUpStep2Fragment())?.commit()

                } else if (requestCode == codeFacebookSignUp) {


                    // The Facebook session is disconnected as soon as the server accepts the
                    // social sign-up, before the reply is processed.
                    appUtils!!.disconnectFromFacebook()

                    val data = jsonObj.getJSONObject("data")
                    val user_settings = jsonObj.getJSONObject("user_settings")
                    // update the user setting in shared preference
                    appUtils!!.updateUserSettings(sessionMngmnt, user_settings)
                    sessionMngmnt?.createSessionStep1(data.optInt("id").toString(), data.optString("email"), data.optString("is_confirm"))
                    sessionMngmnt?.setUserName(data.optString("full_name"))
                    Log.d("FACEBOOKRESPONE", sessionMngmnt?.getUserName())
                    sessionMngmnt?.setUserImage(data.optString("profile_img"))
                    sessionMngmnt?.setKeyAuthToken(data.optString("oauth_token"))
                    sessionMngmnt?.setIsVerified(data.optString("is_verified"))
                    sessionMngmnt?.setIsEmailVerified(data.optString("activated"))
                    sessionMngmnt?.setKeyUserType(data.optString("group_id"))
                    sessionMngmnt?.setIsUserVip(data.optString("is_vip"))
                    sessionMngmnt?.setUserCreatedTimeStamp(DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", data?.optString("created_date")))
                    // is_confirm chooses the next screen: "0" logs the Facebook sign-up event and
                    // opens step 2, "2" opens step 3, and "3" opens photo upload. Any other value,
                    // for example "1" or an empty string, is treated as a completed account and
                    // goes to HomeActivity.
                    if (data.optString("is_confirm") == "0") {
                        logEvent()
                        activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        activity?.supportFragmentManager?.beginTransaction()
                                ?.replace(R.id.container, SignUpStep2Fragment())?.commit()
                    } else if (data.optString("is_confirm") == "2") {
                        activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        activity?.supportFragmentManager?.beginTransaction()
                                ?.replace(R.id.container, SignUpStep3Fragment())?.commit()
                    } else if (data.optString("is_confirm") == "3") {
                        activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        activity?.supportFragmentManager?.beginTransaction()
                                ?.replace(R.id.container, UploadPhotosFragment())?.commit()
                    } else {

                        // Register event for facebook login
                        val bundle = Bundle()
                        bundle.putString(ScreenNamesAndEvent.get.getOnFacebookLogin(), ScreenNamesAndEvent.get.getOnFacebookLogin())

                        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.getOnFacebookLogin())

                        // time stamp
                        sessionMngmnt?.setUserCreatedTimeStamp(DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", data?.optString("created_date")))

                        // Both creation timestamps are set from the same created_date value.
                        sessionMngmnt?.setUserCreatedTimeStamp2(DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", data?.optString("created_date")))

                        Log.d("ADMIN_MESSAGE_TRAIL", "${DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", data?.optString("created_date"))}")


                        // clear db table and open home activity
                        DatabaseHelper(activity).clearDatabase()
                        // The local database is cleared before HomeActivity starts, and this
                        // activity is then finished so back does not return to sign-up.
                        startActivity(Intent(activity, HomeActivity::class.java))
                        activity?.finish()
                    }


                }


            } else {
                val msg = jsonObj.optString("message")
                // From API 24, fromHtml takes a mode flag; older versions use the one-argument
                // form. Either way, the markup in the server message is reduced to plain text for
                // the toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CustomToasts.get().warningToastLong(activity, Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY).toString())
                } else {
                    CustomToasts.get().warningToastLong(activity, Html.fromHtml(msg).toString())
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSON failure shows a generic error toast.
            CustomToasts.get().errorToastShort(activity, activity?.getString(R.string.something_went_wrong))
        }

    }

    /**
     * Method which logs the event for a sign up done with facebook
     */
    private fun logEvent() {
        // Register event for Facebook sign up
        val bundle = Bundle()
        // The event name is used as both the bundle key and its value.
        bundle.putString(ScreenNamesAndEvent.get.getOnFacebookSignUp(), ScreenNamesAndEvent.get.getOnFacebookSignUp())
        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.getOnFacebookSignUp())
    }

    /**
     * Api errors are not handled on this screen
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {

    }
}
