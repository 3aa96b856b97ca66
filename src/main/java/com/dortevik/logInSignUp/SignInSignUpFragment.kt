/*
 * Drives the screen shown before a user is logged in: it pages through a list of verified
 * profiles, offers buttons that open the sign-up and sign-in screens or start a Facebook login,
 * and fires several background requests when the view is created. Every request goes through
 * VolleyCustomRequest with this fragment as listener and carries a request code, so onResult and
 * onError can tell apart the app-version check, Facebook sign-up, user list and device-token
 * update. A Facebook login flows from facebookResponse through parseFBData into callSocialLogin,
 * and the server reply in onResult picks the next sign-up step or opens HomeActivity. The
 * device-token update needs two asynchronous results, the Firebase token and the country resolved
 * from stored coordinates, and either callback can send it once both are present.
 */
package com.dortevik.logInSignUp

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.FBLoginBaseFragment
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.utils.DateFormatUtils
import com.dortevik.home.HomeActivity
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.pushnotification.PushNotificationDialog
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.utils.SessionMgmt
import com.dortevik.views.CustomButton

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the result listener for its own requests, so every response, whatever its origin,
 * arrives in onResult or onError and is routed only by request code.
 */
class SignInSignUpFragment : FBLoginBaseFragment(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Extras copied from the fragment arguments in onViewCreated and forwarded unchanged to
     * PushNotificationDialog; a non-null type is what triggers that dialog.
     */
    private var notification_Id: String? = null
    private var backgroundColor: String? = null
    private var buttonText: String? = null
    private var popUpImageUrl: String? = null
    private var type: String? = null
    /**
     * Facebook profile values filled by parseFBData; fbIdStr and emailStr are later sent by
     * callSocialLogin, so they must be set before it runs.
     */
    private var fbIdStr = ""
    private var nameStr = ""
    private var emailStr = ""
    private var genderStr = ""
    private var birthdayStr = ""
    private var profilePictureStr = ""
    private val codeUpdateDeviceToken = 999
    /**
     * Created in onViewCreated and read there for coordinates and logout status; it is a separate
     * object from sessionMngmnt, which the other methods use.
     */
    var session: SessionMgmt? = null
    /**
     * Holds data.status from the version-check reply; only "1" and "2" open a dialog.
     */
    var installCode: String? = null
    /**
     * Backing list handed to the adapter by reference, so appending here and calling
     * notifyDataSetChanged is how new pages appear; pages are only ever appended.
     */
    private val list = ArrayList<UsersBean>()
    private var adapter: SignUpInGirlsAdapter? = null
    private var progressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null
    /**
     * Page size for the user list; offset is derived from it, for example page 2 requests offset
     * 10 with limit 5.
     */
    private val limit = 5
    /**
     * Request codes that onResult and onError compare against; the four values (999, 2, 1, 901)
     * must stay distinct or replies would be handled by the wrong branch.
     */
    private val codeFacebookSignUp = 2
    private val codeVerifiedUsers = 1
    private val codeUpdateDialog = 901
    /**
     * Version name read by loadCurrentVersion and sent by callVersionUpdateApi, so it has to be
     * loaded first.
     */
    var currentVersion: String? = null
    /**
     * Receives the page number to load from the scroll listener and forwards it to
     * getVerifiedUsers; parseUsersData tells the listener whether more pages exist.
     */
    private val endScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        override fun onRefresh(pageNo: Int) {
            getVerifiedUsers(pageNo)
        }
    })
    /**
     * Stays empty until resolveCountry succeeds; the device-token update is held back while it is
     * empty.
     */
    var country: String? = ""

    override fun facebookResponse(responseObject: JSONObject) {
        parseFBData(responseObject)
    }

    /**
     * Pulls the profile fields from the Facebook graph response, stores them in the session and
     * then starts the server-side social login.
     */
    private fun parseFBData(jsonObject: JSONObject) {
        try {
            fbIdStr = jsonObject.optString("id")
            nameStr = jsonObject.optString("name")
            emailStr = jsonObject.optString("email")
            genderStr = jsonObject.optString("gender")
            // Maps "male" to "1" and "female" to "2"; any other value, including an empty one, is
            // kept as received.
            when {
                genderStr == "male" -> {
                    genderStr = "1"
                }
                genderStr == "female" -> {
                    genderStr = "2"
                }
            }
            birthdayStr = jsonObject.optString("birthday")
            birthdayStr = appUtils.parseFacebookDob(birthdayStr)

            // getJSONObject throws if picture or data is absent, which jumps to the catch block
            // and skips both saving the data and the social login request.
            profilePictureStr = jsonObject.getJSONObject("picture").getJSONObject("data").optString("url")

            sessionMngmnt?.saveFbData(fbIdStr, nameStr, emailStr, genderStr, birthdayStr, profilePictureStr)

            callSocialLogin()
        } catch (e: JSONException) {
            e.stackTrace
        }

    }

    /**
     * Posts the Facebook id, email, stored coordinates, push token and language to the social
     * sign-up endpoint; the reply is handled under codeFacebookSignUp in onResult.
     */
    private fun callSocialLogin() {
        val status = networkStatus

        if (status != null && status.isOnline(activity)) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.socialSignUpUrl)
            request.setServiceResultListener(this)
            val map = HashMap<String, String>()
            map["source_user_id"] = fbIdStr
            map["signup_source"] = "facebook"
            map["email"] = emailStr
            // A string template turns a null session value into the text "null", so missing
            // coordinates are still sent as strings.
            map["latitude"] = "${sessionMngmnt?.getLat()}"
            map["longitude"] = "${sessionMngmnt?.getLng()}"
            map["device_token"] = "${sessionMngmnt?.getGcmToken()}"
            map["device_type_id"] = "1"
            map["lang_id"] = "${sessionMngmnt?.getKeyLanguage()}"
            request.setParams(map)
            request.executeRequest(codeFacebookSignUp, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_sign_in_sign_up, container, false)

    /**
     * Order matters here: arguments must exist, loadCurrentVersion must run before
     * callVersionUpdateApi, and initUI must run before list replies arrive so the adapter and
     * progress views are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session = SessionMgmt(context)

        val instanceId = FirebaseInstanceId.getInstance().instanceId
        // The success listener is bound to the activity, so activity!! throws if the fragment is
        // already detached when this runs.
        instanceId.addOnSuccessListener(activity!!, OnSuccessListener { instanceIdResult ->
            val newToken = instanceIdResult.token
            Log.i("FCM Token", newToken)
            // Compares against the stored token before overwriting it; otherwise tokenChanged
            // would always be false.
            val tokenChanged = newToken != sessionMngmnt!!.gcmToken
            sessionMngmnt!!.gcmToken = newToken
            // Sends the token only when it changed and a country has already been resolved; when
            // the country comes later, resolveCountry sends it instead.
            if (isAdded && tokenChanged && country != "") {
                callDeviceTokenApi()
            }
        })

        // Country lookup needs stored coordinates, so it is skipped when no latitude has been
        // saved.
        if (!session!!.getLat().equals("")) {
            resolveCountry()
        }

        // arguments!! throws if the fragment was added without an arguments bundle, so callers
        // must always supply one even when every value is null.
        type = arguments!!.getString("type")
        notification_Id = arguments!!.getString("notification_Id")
        backgroundColor = arguments!!.getString("backgroundColor")
        buttonText = arguments!!.getString("buttonText")
        popUpImageUrl = arguments!!.getString("popUpImageUrl")

        if (type != null) {
            val intent: Intent = Intent(activity, PushNotificationDialog::class.java)
            intent.putExtra("type", type)
            intent.putExtra("notification_Id", notification_Id)
            intent.putExtra("backgroundColor", backgroundColor)
            intent.putExtra("buttonText", buttonText)
            intent.putExtra("popUpImageUrl", popUpImageUrl)
            startActivity(intent)
        }


        loadCurrentVersion()
        callVersionUpdateApi()
        initUI(view)
        getVerifiedUsers(0)
        // A logout status of 1 shows the pending-approval dialog once and is reset to 0 so the
        // dialog does not repeat on the next visit.
        val status = session?.getLogoutStatus()
        if (status == 1) {
            val alertMsg = getString(R.string.pending_approval)
            showAlertDialog(alertMsg, false)
            session?.setLogoutStatus(0)

        }

        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.SIGNIN_SIGNUP_SCREEN, "")

    }

    /**
     * Sends the installed version name to the version endpoint; the reply, under codeUpdateDialog,
     * can open an optional or forced update dialog.
     */
    private fun callVersionUpdateApi() {
        val networkStatus = networkStatus
        if (networkStatus != null && networkStatus.isOnline(activity)) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            request.setServiceResultListener(this)

            val map = HashMap<String, String>()
            // If loadCurrentVersion failed, currentVersion is null and the template sends the text
            // "null".
            map["version_no"] = "$currentVersion"
            map["device_type"] = "1"

            request.setParams(map)
            Log.d("devuser", "app update")
            request.executeRequestNewUpdateVersion(codeUpdateDialog, true)

        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Reverse-geocodes the stored coordinates with a US-locale Geocoder to get an English country
     * name, then may trigger the device-token update.
     */
    private fun resolveCountry() {
        val source = Locale.US
        val gcd = Geocoder(context, source)
        val lat = session!!.getLat()
        val lng = session!!.getLng()
        // Geocoder lookups block, so the work runs on a plain background thread and only the
        // result is posted back to the UI thread.
        Thread {
            var resolved: String? = ""
            try {


                var addresses: List<Address>? = null
                addresses = gcd.getFromLocation(lat.toDouble(), lng.toDouble(), 1)
                if (addresses!!.size != 0) {
                    val countryName = addresses.get(0).countryName
                    resolved = countryName
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // If the activity is gone nothing runs, and isAdded stops a detached fragment from
            // touching its state or sending requests.
            activity?.runOnUiThread {
                if (isAdded) {
                    if (resolved != "") {
                        country = resolved
                    }
                    // Mirrors the condition in the token listener: whichever of the two
                    // asynchronous results arrives second is the one that sends the update.
                    if (sessionMngmnt!!.gcmToken != "" && country != "") {
                        callDeviceTokenApi()
                    }
                }
            }
        }.start()
    }

    /**
     * Sends the stored push token and the resolved country; replies come back under
     * codeUpdateDeviceToken and need no follow-up beyond reading the message.
     */
    private fun callDeviceTokenApi() {
        val networkStatus = networkStatus
        if (networkStatus != null && networkStatus.isOnline(activity)) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.updateDeviceToken)
            request.setServiceResultListener(this)

            val map = HashMap<String, String>()
            map["device_token"] = sessionMngmnt!!.gcmToken
            map["device_type_id"] = "1"
            map["country"] = "$country"



            request.setParams(map)
            request.executeRequest(codeUpdateDeviceToken, false)

        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }

    }

    /**
     * Reads versionName for this package; on NameNotFoundException pInfo stays null and
     * currentVersion becomes null.
     */
    private fun loadCurrentVersion() {
        val pm = activity!!.packageManager
        var pInfo: PackageInfo? = null
        try {
            pInfo = pm.getPackageInfo(activity!!.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        currentVersion = pInfo?.versionName

    }

    /**
     * Builds a dialog that cannot be dismissed by back or by tapping outside; both update buttons
     * open the store page for this package and finish the activity.
     */
    private fun showAppUpdateDialog(isForceUpdate: Boolean, message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.new_version_text))
        builder.setMessage(message)
        builder.setIcon(android.R.drawable.ic_dialog_alert)

        // A forced update offers only the update button, so the user cannot continue without
        // leaving the screen.
        if (isForceUpdate) {
            builder.setPositiveButton(getString(R.string.update_now_text)) { _, _ ->
                val appPackageName = activity!!.packageName

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=$appPackageName")))
                activity!!.finish()
            }

        } else {
            builder.setPositiveButton(getString(R.string.update_text)) { _, _ ->
                val appPackageName = activity!!.packageName

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=$appPackageName")))
                activity!!.finish()
            }

            // Choosing later records "1" through setUpdateDialogValue and simply closes the
            // dialog.
            builder.setNegativeButton(getString(R.string.later_text)) { _, _ ->
                sessionMngmnt!!.setUpdateDialogValue("1")
            }
        }
        val alert: AlertDialog = builder.create()

        alert.setCancelable(false)
        alert.show()
    }

    /**
     * Shows the dialog only while the activity is alive, since showing it on a finishing or
     * destroyed activity would fail.
     */
    private fun showAlertDialog(message: String, shoulStartActivity: Boolean) {
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {

            val alertDialog = androidx.appcompat.app.AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton(getString(R.string.ok)) { dialog, _ ->

                dialog.dismiss()

            }

            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }

    /**
     * Requests one page of verified users near the stored coordinates with fixed filter values;
     * replies arrive under codeVerifiedUsers.
     */
    private fun getVerifiedUsers(pageNo: Int) {
        val status = networkStatus

        if (status != null && status.isOnline(activity)) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.loginSignUpUsersList)
            request.setServiceResultListener(this)
            val map = HashMap<String, String>()

            map["gender_id"] = "2"
            map["group_id"] = "3"
            map["latitude"] = "${sessionMngmnt?.getLat()}"
            map["longitude"] = "${sessionMngmnt?.getLng()}"
            map["is_verified"] = "1"
            map["limit"] = "$limit"
            // Offset is limit times page number, for example page 3 gives offset 15, so pages
            // never overlap.
            map["offset"] = "${limit * pageNo}"

            request.setParams(map)
            request.executeRequestEditProfile(codeVerifiedUsers, false)
        } else {
            // Offline, the spinner is hidden here because no reply will arrive to hide it.
            progressLayout?.visibility = View.GONE
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Binds the views, wires the list to the adapter and scroll listener, sets up the three
     * buttons and starts the floating animation.
     */
    private fun initUI(view: View) {
        progressLayout = view.findViewById(R.id.progressId)
        noData = view.findViewById(R.id.llNo_item_select)
        adapter = SignUpInGirlsAdapter(activity, list)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.girlList).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.girlList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.girlList).addOnScrollListener(endScrollListener)


        // Adds the sign-up screen only if it is not already the fragment in the container, so
        // repeated taps do not stack copies; adding it to the back stack lets back return here.
        requireView().findViewById<CustomButton>(R.id.newUser).setOnClickListener {
            val ft: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
            val fragment = (activity?.supportFragmentManager?.findFragmentById(R.id.container))
            if (fragment !is SignUpFragment) {
                ft?.add(R.id.container, SignUpFragment())?.addToBackStack(null)?.commit()
            }
        }

        requireView().findViewById<CustomButton>(R.id.loginButton).setOnClickListener {
            val ft: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
            val fragment = (activity?.supportFragmentManager?.findFragmentById(R.id.container))
            if (fragment !is SignInFragment) {
                ft?.add(R.id.container, SignInFragment())?.addToBackStack(null)?.commit()
            }
        }

        // Facebook login is started only when online; the profile then comes back through
        // facebookResponse.
        requireView().findViewById<CustomButton>(R.id.logInWithFacebook).setOnClickListener {
            val networkStatus = networkStatus

            if (networkStatus != null && networkStatus.isOnline(activity)) {
                fbSignIn()
            } else {
                CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            }
        }

        // Type 0 keeps X fixed in absolute pixels and type 2 moves Y relative to the parent, from
        // 0 to 2% of its height, for example 20 pixels in a 1000-pixel parent, reversing every
        // 1000 ms without end.
        val animation = TranslateAnimation(0, 0f, 0, 0f, 2, 0f, 2, 0.02f)
        animation.duration = 1000
        animation.repeatCount = TranslateAnimation.INFINITE
        animation.repeatMode = TranslateAnimation.REVERSE
        animation.interpolator = LinearInterpolator()

        val movingImageView = requireView().findViewById<ImageView>(R.id.movingImage)
        movingImageView.animation = animation
    }

    /**
     * Parses every reply, branches on its status field and then on the request code; a status
     * other than 1 shows the server message as a toast for any request.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val jsonObject = JSONObject(resultResponse)
            val status = jsonObject.optInt("status")

            if (status == 1) {
                if (requestCode == codeUpdateDialog) {
                    val message = jsonObject.optString("message")
                    // installCode "1" offers an optional update, "2" forces it; any other value
                    // shows nothing.
                    installCode = jsonObject.getJSONObject("data").optString("status")
                    if (installCode == "1") {
                        showAppUpdateDialog(false, message)
                    }
                    if (installCode == "2") {
                        showAppUpdateDialog(true, message)
                    }
                } else if (requestCode == codeFacebookSignUp) {

                    Log.d("FACEBOOKRESPONE", resultResponse)

                    // The app-side Facebook session is closed once the server has answered, since
                    // the server account now carries the login.
                    appUtils.disconnectFromFacebook()

                    val dataObject = jsonObject.getJSONObject("data")

                    // Setting subscription flag if key exists in response.

                    if (jsonObject.has("subscription_trial_status")) {
                        sessionMngmnt?.setFreeSubscriptiontakenPlan(jsonObject.getString("subscription_trial_status"))
                        Log.d("FREETRIAL", jsonObject.getString("subscription_trial_status") + "  signup")
                    } else {
                        Log.d("FREETRIAL", "  free trial subscription key not found ")
                    }

                    //setting the user's settings

                    val userSettingsObject = jsonObject.getJSONObject("user_settings")
                    appUtils.updateUserSettings(sessionMngmnt, userSettingsObject)

                    // Stores the account id, email, confirmation state and the other profile and
                    // token values before navigation, so the next screen can read them from the
                    // session.
                    sessionMngmnt?.createSessionStep1(dataObject.optInt("id").toString(),
                            dataObject.optString("email"), dataObject.optString("is_confirm"))
                    sessionMngmnt?.userName = dataObject.optString("full_name")
                    Log.d("FACEBOOKRESPONE", sessionMngmnt?.getUserName())
                    sessionMngmnt?.userImage = dataObject.optString("profile_img")
                    sessionMngmnt?.keyAuthToken = dataObject.optString("oauth_token")
                    sessionMngmnt?.keyIsOnline = dataObject.optString("online_status")
                    sessionMngmnt?.setIsVerified(dataObject.optString("is_verified"))
                    sessionMngmnt?.setIsEmailVerified(dataObject.optString("activated"))
                    sessionMngmnt?.setKeyUserType(dataObject.optString("group_id"))
                    sessionMngmnt?.setIsUserVip(dataObject.optString("is_vip"))

                    // is_confirm selects where sign-up resumes: "0" opens step 2, "2" step 3, "3"
                    // photo upload, and any other value counts as finished and opens HomeActivity.
                    when {
                        dataObject.optString("is_confirm") == "0" -> {
                            // Clearing the whole back stack first means back from the next step
                            // does not return to the sign-in screens.
                            activity?.supportFragmentManager?.popBackStack(null,
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
                            activity?.supportFragmentManager?.beginTransaction()
                                    ?.replace(R.id.container, SignUpStep2Fragment())
                                    ?.commit()
                        }
                        dataObject.optString("is_confirm") == "2" -> {
                            activity?.supportFragmentManager?.popBackStack(null,
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE)

                            activity?.supportFragmentManager?.beginTransaction()
                                    ?.replace(R.id.container, SignUpStep3Fragment())
                                    ?.commit()
                        }
                        dataObject.optString("is_confirm") == "3" -> {
                            activity?.supportFragmentManager?.popBackStack(null,
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE)

                            activity?.supportFragmentManager?.beginTransaction()
                                    ?.replace(R.id.container, UploadPhotosFragment())
                                    ?.commit()
                        }
                        else -> {
                            // The created_date is parsed with the pattern yyyy-MM-dd HH:mm:ss and
                            // stored under two separate session keys.
                            sessionMngmnt?.setUserCreatedTimeStamp(DateFormatUtils.covertStringInMilliseconds(
                                    "yyyy-MM-dd HH:mm:ss", dataObject.optString("created_date")))

                            sessionMngmnt?.setUserCreatedTimeStamp2(DateFormatUtils.covertStringInMilliseconds(
                                    "yyyy-MM-dd HH:mm:ss", dataObject.optString("created_date")))
                            Log.d("ADMIN_MESSAGE_TRAIL", DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", dataObject.optString("created_date")).toString())
                            val dbHelper = DatabaseHelper(activity)
                            // Local chat data is cleared before entering HomeActivity, so another
                            // account's stored data is not shown to this user.
                            dbHelper.clearDatabase()

                            val intent = Intent(activity, HomeActivity::class.java)
                            startActivity(intent)
                            activity?.finish()
                        }
                    }

                } else if (requestCode == codeVerifiedUsers) {
                    val data = jsonObject.getJSONArray("data")
                    parseUsersData(data)
                } else if (requestCode == codeUpdateDeviceToken) {
                    jsonObject.optString("message")
                }
            } else {
                // Only the user-list request shows a spinner, so only that code hides it on
                // failure.
                if (requestCode == codeVerifiedUsers) {
                    progressLayout?.visibility = View.GONE
                }
                // The toast is skipped only when the message matches this exact text, including
                // its spaces and newline.
                if (jsonObject.optString("message") != " The Device token field is required. \n") {
                    CustomToasts.get().warningToastLong(activity, jsonObject.optString("message"))
                }

            }


        } catch (e: JSONException) {
            // A malformed reply, or a missing key read with a get method, lands here; the spinner
            // is hidden for the user list so it does not spin forever.
            e.stackTrace
            if (requestCode == codeVerifiedUsers) {
                progressLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Network errors are otherwise silent; only the user-list spinner is hidden.
     */
    override fun onError(errorResponse: String?, errorMessage1: String?, errorMessage2: String?, errorCode: Int, requestCode: Int) {
        if (requestCode == codeVerifiedUsers) {
            progressLayout?.visibility = View.GONE
        }
    }

    /**
     * An empty page tells the scroll listener to stop loading; any non-empty page lets it keep
     * requesting.
     */
    private fun parseUsersData(data: JSONArray) {
        if (data.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }
        for (i in 0 until data.length()) {
            val jsonObject = data.getJSONObject(i)
            val userBean = UsersBean(jsonObject.optString("full_name"), jsonObject.optString("gender_id"),
                    jsonObject.optString("id"), jsonObject.optString("user_image"), jsonObject.optString("time_period"),
                    jsonObject.optString("distance"), jsonObject.optString("about_me"), jsonObject.optString("is_online"),
                    jsonObject.optString("photo_count"), jsonObject.optString("city"), jsonObject.optString("state"),
                    jsonObject.optString("country"), jsonObject.optString("age"), jsonObject.optString("is_verified"),
                    jsonObject.optString("is_vip"),"","","","","","")
            // Missing fields become empty strings through optString, and the trailing six
            // constructor arguments are always passed as empty strings.
            list += userBean
        }
        adapter?.notifyDataSetChanged()
        progressLayout?.visibility = View.GONE

        // The empty view reflects the whole accumulated list, so an empty later page does not show
        // it once earlier pages loaded users.
        if (list.isEmpty()) {
            noData?.visibility = View.VISIBLE
        } else {
            noData?.visibility = View.GONE
        }
    }
}
