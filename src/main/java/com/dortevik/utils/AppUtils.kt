/*
 * Gathers helpers used across the app: device and service checks, status bar and keyboard
 * handling, date reformatting with SimpleDateFormat, clickable link spans on TextViews, share and
 * browser intents, session updates from a settings JSON object, a bitmap blur, job scheduling, a
 * geofence log file, media timer arithmetic and a repeated Base64 encoding. AppUtils holds no
 * fields, so each method depends only on its arguments and the Android services it looks up, and
 * the methods can be called in any order. Inside the class, only the two setTextViewHTML methods
 * call other members: each hands every URLSpan it finds to its matching protected
 * makeLinkClickable method.
 */
package com.dortevik.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.facebook.login.LoginManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dortevik.R
import com.dortevik.activities.CMSActivity
import com.dortevik.activities.DeepLinkActivity
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.chat.utils.StorageUtils
import com.dortevik.geofence.NetworkJobService
import com.dortevik.network.NetworkStatus

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * A URL-encoded text (as the users' about_me arrives) decoded as UTF-8; a malformed escape keeps
 * the raw text.
 */
fun urlDecodedOrRaw(text: String): String =
    try { URLDecoder.decode(text, "UTF-8") } catch (e: IllegalArgumentException) { text }

/**
 * Class which consist of over all application utility methods
 */
class AppUtils {
    /**
     * Reads versionName from the PackageInfo of the app's own package. If the package manager
     * reports the name as not found, the stack trace is printed and null is returned. The result
     * can also be null when the package declares no versionName.
     */
    fun getVersion(context: Context): String? {
        val pm = context.packageManager
        val packageName = context.packageName
        var versionName: String? = null
        try {
            val packageInfo = pm.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionName
    }

    /**
     * A null activity counts as GPS being off. Only the GPS provider is checked, so network-based
     * location being on still gives false when GPS itself is disabled.
     */
    fun isGpsEnabled(activity: Activity?): Boolean {
        if(activity==null){
            return false
        }
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Any status other than SUCCESS returns false. When Google Play services reports the problem
     * as user-resolvable, an error dialog is first shown on the given activity with request code
     * 1234, and that code comes back in the activity's result callback.
     */
    fun isGooglePlayServicesAvailable(activity: Activity): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 1234).show()
            }
            return false
        }
        return true
    }

    /**
     * Change status bar color according to application environment
     *
     * @param activity
     */
    fun changeStatusBarColor(activity: Activity, color: Int) {
        // Nothing changes below Lollipop. The color argument is a color resource id resolved
        // through ContextCompat.getColor, not an ARGB value. The window only paints statusBarColor
        // once translucent status is off and it draws the system bar background, which is why the
        // two flag changes come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // finally change the color
            window.statusBarColor = ContextCompat.getColor(activity, color)
        }
    }

    /**
     * Change status bar icon color according to application environment
     *
     * @param activity
     */
    fun changeStatusBarIconColor(activity: Activity, color: Int) {
        val window = activity.window
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(activity, color)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This assignment replaces the whole systemUiVisibility value rather than adding a
                // flag. It turns on dark status bar icons and clears any other visibility flags
                // set earlier on the decor view.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Method to check whether email is valid or not
     *
     * @param editText
     * @return
     */
    fun isValidEmail(editText: EditText): Boolean {
        // Matches the whole text against the platform EMAIL_ADDRESS pattern without trimming, so
        // empty text fails and so do leading or trailing spaces.
        val strEmailId = editText.text.toString()
        return Patterns.EMAIL_ADDRESS.matcher(strEmailId).matches()
    }

    /**
     * Hiding the keyboard needs the window token of a focused view, so nothing happens when the
     * activity is null or nothing has focus. The !! cannot fail, because a non-null currentFocus
     * implies a non-null activity.
     */
    fun hideKeyBoard(activity: Activity?) {
        val view = activity?.currentFocus
        if (view != null) {
            val inputManager =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun showKeyBoard(editText: EditText, activity: Activity?) {
        val view = activity?.currentFocus
        if (view != null) {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The focused view only gates the call. The keyboard is then requested for editText
            // itself with SHOW_IMPLICIT, not for the focused view.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Converting date from one format to other required format
     *
     * @param date
     * @return
     */
    @Throws(ParseException::class)
    fun getFormattedDate(date: String?): String {
        if (date == "") {
            return ""
        }
        // Only the empty string returns early; null goes on to parse. A ParseException from
        // malformed text reaches the caller. Only the date part reaches the output, and the month
        // name follows the device locale. For example, 2024-03-05 10:20:00 becomes Mar 05, 2024.
        val fmt = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val date1 = fmt.parse(date)
        val fmtOut = SimpleDateFormat("MMM dd, yyyy")
        return fmtOut.format(date1)
    }

    @Throws(ParseException::class)
    fun getFormattedDateHeader(date: String?): String {
        if (date == "") {
            return ""
        }
        // Uses the same input and output patterns as getFormattedDate, so the two give the same
        // text for the same input.
        val fmt = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val date1 = fmt.parse(date)
        val fmtOut = SimpleDateFormat("MMM dd, yyyy")
        return fmtOut.format(date1)
    }

    fun getFormattedDateForProfile(date: String?): String {
        if (date == "") {
            return ""
        }

        // Takes a date-only string, so 1990-12-25 becomes Dec 25, 1990 in an English locale. There
        // is no @Throws here, but malformed text still throws ParseException out of parse.
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        val date1 = fmt.parse(date)
        val fmtOut = SimpleDateFormat("MMM dd, yyyy")
        return fmtOut.format(date1)
    }

    fun parseFacebookDob(date: String?): String {
        if (date == "") {
            return ""
        }
        // Facebook gives the birthday month-first: 12/25/1990 becomes 1990-12-25.
        val fmt = SimpleDateFormat("MM/dd/yyyy")
        val date1 = fmt.parse(date)
        // The output is in the yyyy-MM-dd form that getFormattedDateForProfile reads.
        val fmtOut = SimpleDateFormat("yyyy-MM-dd")
        return fmtOut.format(date1)
    }

    fun toTitleCase(givenString: String): String {
        // Empty pieces are dropped wherever they occur, so repeated spaces collapse to one.
        val arr = givenString.split(" ".toRegex()).filter { it.isNotEmpty() }.toTypedArray()
        val sb = StringBuffer()
        for (i in arr.indices) {
            // Only the first character of each word is upper-cased and the rest is kept as it is,
            // so hello wORLD becomes Hello WORLD. The split is on spaces only, so tabs and
            // newlines stay inside words.
            sb.append(Character.toUpperCase(arr[i][0]))
            sb.append(arr[i].substring(1))
            sb.append(" ")
        }
        // The loop leaves one trailing space after the last word, and trim removes it. An empty or
        // all-space input gives an empty string.
        return sb.toString().trim { it <= ' ' }
    }

    /**
     * Check if particular service is running or not
     *
     * @param context
     * @param serviceClass
     * @return
     */
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Compares class names against every running service that ActivityManager reports. Since
        // Android O, getRunningServices reports only the caller's own services to apps, so only
        // services of this app can be found.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun isApplicationInForeground(context: Context): Boolean {
        // Any exception during the lookup returns false, and so does a null process list.
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val tasks = am.runningAppProcesses
            // This checks that this package's process is listed with foreground importance.
            tasks?.any {
                // The match is on the exact process name, so a component running in a separately
                // named process of this app does not count.
                it.processName.equals(context.packageName, ignoreCase = true) &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            } == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Method to make single or multiple links in to single TextView with different action
     *
     * @param textView
     * @param links
     * @param clickableSpans
     */
    fun makeLinks(
        textView: TextView?,
        links: Array<String>,
        clickableSpans: Array<ClickableSpan>
    ) {
        try {
            // Each links[i] is paired with clickableSpans[i] at the first place that text occurs.
            // A clickableSpans array shorter than links throws an index error, which is caught and
            // printed.
            val spannableString = SpannableString(textView?.text)
            for (i in links.indices) {
                val clickableSpan = clickableSpans[i]
                val link = links[i]
                val startIndexOfLink = textView?.text.toString().indexOf(link)
                // If any link text is missing, the method returns before the text is replaced. In
                // that case no spans are applied at all, including spans set for earlier links.
                if (startIndexOfLink < 0) return
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textView?.movementMethod = LinkMovementMethod.getInstance()
            // BufferType.SPANNABLE keeps the spans attached to the text. LinkMovementMethod is
            // what routes taps to the ClickableSpans.
            textView?.setText(spannableString, TextView.BufferType.SPANNABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to make colored single or multiple links in to single TextView with different action
     *
     * @param textView
     * @param links
     * @param clickableSpans
     */
    fun makeLinksWithColor(
        textView: TextView?,
        links: Array<String>,
        clickableSpans: Array<ClickableSpan>, context: Context
    ) {
        try {
            // Places spans and returns early exactly as makeLinks does.
            val spannableString = SpannableString(textView?.text)
            for (i in links.indices) {
                val clickableSpan = clickableSpans[i]
                val link = links[i]
                val startIndexOfLink = textView?.text.toString().indexOf(link)
                if (startIndexOfLink < 0) return
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textView?.movementMethod = LinkMovementMethod.getInstance()
            textView?.setText(spannableString, TextView.BufferType.SPANNABLE)
            textView?.setMovementMethod(LinkMovementMethod.getInstance())
            // Sets the highlight shown while a link is pressed to the black color resource.
            textView?.highlightColor = ContextCompat.getColor(context, R.color.black)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Method to make single TextView single portion of text clickable and redirect to particular screen
     *
     * @param strBuilder
     * @param span
     * @param context
     */
    protected fun makeLinkClickable1(
        strBuilder: SpannableStringBuilder, span: URLSpan?,
        context: Context
    ) {
        // The start, end and flags are read first because they can no longer be read once the span
        // is removed. The replacement span covers the same range and ignores the link's own URL:
        // any tap opens CMSActivity with the page extra set to 3.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                context.startActivity(Intent(context, CMSActivity::class.java).putExtra("page", "3"))
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Method to set two-part HTML text on a TextView with clickable links
     *
     * @param text
     * @param st1
     * @param st2
     * @param context
     */
    fun setTextViewHTML1(text: TextView, st1: String, st2: String, context: Context) {
        // Both strings are wrapped in blue font tags and parsed as HTML, so anchor tags inside st1
        // or st2 become URLSpans. Each of them is then replaced so that it leads to CMSActivity
        // page 3, whatever its href says.
        val sequence = Html.fromHtml("<font color='blue'>" + st1 + "</font>" + "<font color='blue'>" + st2 + "</font>")
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable1(strBuilder, span, context)
        }
        text.text = strBuilder
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Method to make single TextView single portion of text clickable and redirect to particular screen
     *
     * @param strBuilder
     * @param span
     * @param context
     */
    protected fun makeLinkClickable2(
        strBuilder: SpannableStringBuilder, span: URLSpan?,
        context: Context
    ) {
        // Works like makeLinkClickable1, except that a tap opens CMSActivity with the page extra
        // set to 2.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                context.startActivity(Intent(context, CMSActivity::class.java).putExtra("page", "2"))
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Method to set two-part HTML text on a TextView with clickable links
     *
     * @param text
     * @param st1
     * @param st2
     * @param context
     */
    fun setTextViewHTML2(text: TextView, st1: String, st2: String, context: Context) {
        // Builds the same HTML as setTextViewHTML1, but every link is routed through
        // makeLinkClickable2 to page 2.
        val sequence = Html.fromHtml("<font color='blue'>" + st1 + "</font>" + "<font color='blue'>" + st2 + "</font>")
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable2(strBuilder, span, context)
        }
        text.text = strBuilder
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /*Method to make link open in Browser*/
    fun openUrl(activity: Activity, url: String) {
        var newUrl = url
        if (!newUrl.startsWith("http://")
            && !newUrl.startsWith("https://")
        ) {
            newUrl = "http://$newUrl"
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(newUrl)
        // The chooser, titled with the choose_browser string, lists the apps that can handle the
        // view intent.
        val intent2 = Intent.createChooser(intent, activity.getString(R.string.choose_browser))
        activity.startActivity(intent2)
    }

    /*Method to make link open in Browser*/
    fun url(activity: Activity, url: String) {
        // The address is used exactly as given, with no scheme added. The chooser starts only if
        // some activity resolves the plain view intent; otherwise the call does nothing.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        val intent2 = Intent.createChooser(intent, activity.getString(R.string.choose_browser))
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent2)
        }
    }

    fun getAgeFromBirthDate(birthDate: String): String {
        return try {
            // Expects year-month-day separated by hyphens. Only the first three pieces are used,
            // and having fewer than three, or non-numeric pieces, ends in the catch.
            val b = birthDate.split("-")
            val dob = Calendar.getInstance()
            val today = Calendar.getInstance()
            // Calendar months are zero-based
            dob.set(b[0].toInt(), b[1].toInt() - 1, b[2].toInt())
            var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            // One year is taken off when today's month and day are before the birth month and day. Born
            // 2000-06-15 and checked on 2024-03-01 gives 24 - 1 = 23. Any parse or index failure
            // returns an empty string instead of throwing.
            if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                age--
            }
            age.toString()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Method to check password should contain at least 8 characters, a digit, upper & lower case letter
     */
    fun isValidPassword(s: String): Boolean {
        // The lookaheads require at least one ASCII upper-case letter, one lower-case letter and
        // one digit anywhere in the text. .{8,} requires eight or more characters other than line
        // breaks. For example, Abcdefg1 passes and abcdefg1 fails. The pattern is compiled again
        // on every call.
        val pattern = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{8,}$")
        return !TextUtils.isEmpty(s) && pattern.matcher(s).matches()
    }

    /**
     * Methos to disconnect from facebook
     */
    fun disconnectFromFacebook() {
        // Logs out through the Facebook SDK login manager, which clears the SDK's current access
        // token.
        LoginManager.getInstance().logOut()
    }

    /**
     * Converting date from one format to other required format and change with user's timezone
     *
     * @param dateStr
     * @return
     */
    fun getFormattedDateFeedTime(dateStr: String?): String {
        if (dateStr == "") {
            return ""
        }
        // Parses the text as UTC time. For example, 2024-03-05 10:00:00 on a UTC+2 device gives
        // Mar 05, 2024 12:00 PM. A malformed string throws ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val value: Date = sdf.parse(dateStr)

        // Changing the zone on the same formatter after parsing makes format show the parsed
        // instant in the device zone. That text is then re-parsed in the default zone and printed
        // in the 12-hour pattern.
        sdf.timeZone = TimeZone.getDefault()
        val formattedTime = sdf.format(value)
        val dt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formattedTime)
        val sdf2 = SimpleDateFormat("MMM dd, yyyy hh:mm aa")
        return sdf2.format(dt)
    }

    /**
     * Converting date from one format to other required format and change with user's timezone
     *
     * @param dateStr
     * @return
     */
    @Throws(ParseException::class)
    fun getFormattedDateFeedTimeReply(dateStr: String?): String {
        if (dateStr == "") {
            return ""
        }
        // Uses the same UTC-to-device-zone conversion as getFormattedDateFeedTime, but keeps the
        // 24-hour yyyy-MM-dd HH:mm:ss layout. For example, 2024-03-05 10:00:00 on a UTC+2 device
        // gives 2024-03-05 12:00:00.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val value = sdf.parse(dateStr)

        sdf.timeZone = TimeZone.getDefault()
        val formattedTime = sdf.format(value)
        val dt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formattedTime)
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf2.format(dt)
    }

    /**
     * Converting date from one format to other required format and change with user's timezone
     *
     * @param dateStr
     * @return
     */
    @Throws(ParseException::class)
    fun getFormattedDateFeedTimeReply3(dateStr: String?): String {
        if (dateStr == "") {
            return ""
        }
        // Converts the same way as getFormattedDateFeedTimeReply but from a fixed offset. For
        // example, 2024-03-05 10:00:00 on a UTC device gives 2024-03-05 04:30:00.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The input is read at UTC+5:30, and then re-rendered in the device's default zone.
        sdf.timeZone = TimeZone.getTimeZone("GMT+5:30")
        val value = sdf.parse(dateStr)

        sdf.timeZone = TimeZone.getDefault()
        val formattedTime = sdf.format(value)
        val dt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formattedTime)
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf2.format(dt)
    }

    /**
     * Share profile to other application using intent
     */
    fun shareProfile(context: Context, userId: String, userName: String) {
        // Joins the vip_checkout_user text, a space, the user name, the click_link_below text, a
        // newline and the share profile URL, then appends the user id passed through
        // DeepLinkActivity.getEncodedString. No space is added between the name and the
        // click_link_below text.
        val shareBody =
            (context.getString(R.string.vip_checkout_user) + " " + userName + context.getString(R.string.click_link_below) + "\n" + ApiUrls.get.shareProfileUrl
                    + DeepLinkActivity.getEncodedString(userId) + "")
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        context.startActivity(
            Intent.createChooser(
                sharingIntent,
                context.getString(R.string.share_profile)
            )
        )
    }

    /**
     * Share feed to other application using intent
     */
    fun shareFeed(context: Context, feedId: String) {
        // Builds the body from the vip_checkout_feed text, a newline, the share feed URL and the
        // feed id passed through DeepLinkActivity.getEncodedString. The body is sent as plain text
        // through a chooser titled with share_feed.
        val shareBody =
            ((context.getString(R.string.vip_checkout_feed) + "\n" + ApiUrls.get.shareFeedUrl
                    + DeepLinkActivity.getEncodedString(feedId)) + "")
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        context.startActivity(
            Intent.createChooser(
                sharingIntent,
                context.getString(R.string.share_feed)
            )
        )
    }

    /**
     * Updating user's profile detail to preference
     *
     * @param data
     */
    fun updateUserSettings(sessionMngmnt: SessionMgmt?, data: JSONObject?) {
        // Each setting is copied as a string. optString gives an empty string for a missing key,
        // so an absent setting overwrites the stored one with empty text. A null data writes null
        // into every field set here. Some session names differ from their keys; for example,
        // subscriptionPlan takes membership_notification_status.
        sessionMngmnt?.keyLanguage = data?.optString("language_id")
        sessionMngmnt?.notification_status = data?.optString("notification_status")
        sessionMngmnt?.fingerprint_status = data?.optString("fingerprint_status")
        sessionMngmnt?.keyIsOnline = data?.optString("online_status")
        sessionMngmnt?.share_profile_status = data?.optString("share_profile_status")
        sessionMngmnt?.show_my_presence = data?.optString("show_my_presence")
        sessionMngmnt?.join_date_status = data?.optString("join_date_status")
        sessionMngmnt?.shouldShowAvailableDialog = data?.optString("availability_popup")
        sessionMngmnt?.subscriptionPlan =
            data?.optString("membership_notification_status")
        sessionMngmnt?.showOnlineFriendBannerOnPush =
            data?.optString("online_push_on_friends_status")
        sessionMngmnt?.flagNotification = data?.optString("add_flag_notification")
        sessionMngmnt?.pushAvailabilitySend =
            data?.optString("availability_popup_send_on_off")
        // profile_percentage is the only key checked with has, so a response without it leaves the
        // stored percentage unchanged. With a null data the check is false.
        if (data?.has("profile_percentage") == true) {
            sessionMngmnt?.profilePercent = data.optString("profile_percentage")
        }
    }

    /**
     * Open the application's page in the Play Store
     */
    fun rateApp(context: Context) {
        // Opens the store details page for this app's own package id as a web URL. If no installed
        // app handles it, startActivity throws ActivityNotFoundException.
        val intent = (Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=" + (context.packageName))
        ))
        context.startActivity(intent)
    }

    fun blurBitmap(context: Context, bitmap1: Bitmap, radius: Float): Bitmap {
        // The source is scaled to 200 by 200 pixels without filtering, whatever its aspect ratio,
        // so the result is always a 200x200 ARGB_8888 bitmap.
        val bitmap = Bitmap.createScaledBitmap(bitmap1, 200, 200, false)
        val bitmapOutput = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val renderScript = RenderScript.create(context.applicationContext)
        val theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

        val tmpIn = Allocation.createFromBitmap(renderScript, bitmap)
        val tmpOut = Allocation.createFromBitmap(renderScript, bitmapOutput)

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; any other value makes setRadius
        // throw.
        theIntrinsic.setRadius(radius)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(bitmapOutput)
        // The scaled bitmap is recycled and the RenderScript context destroyed only after the
        // output allocation has been copied back into bitmapOutput.
        bitmap.recycle()
        renderScript.destroy()
        return bitmapOutput
    }

    fun scheduleJob(context: Context?) {
        // Runs only from Nougat upward, and there a null context throws at the !!. The job id is
        // fixed at 0, so each call replaces this app's pending job with that id. The job needs any
        // network connection but neither charging nor idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val componentName =
                ComponentName(context!!, NetworkJobService::class.java)
            val info = JobInfo.Builder(0, componentName)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build()

            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            jobScheduler?.schedule(info)
        }
    }

    /**
     * Method to write geofence logs in file in the cache directory
     */
    fun writeGeofenceDetail(mContext: Context, value: String, isOnlyValue: Boolean) {
        // Appends to Log.txt in the directory StorageUtils.getCacheDirectory returns. With
        // isOnlyValue, an entry holds the network state and the value. Otherwise a local timestamp
        // line comes first. Each entry ends with a blank line, and any exception is caught without
        // rethrowing.
        try {
            val dir = StorageUtils.getCacheDirectory(mContext, true, 1)
            val file = File(dir, "Log.txt")
            val fstream = FileWriter(file, true)
            val out = BufferedWriter(fstream)
            if (isOnlyValue) {
                out.write("Geofence Network " + NetworkStatus().isOnline(mContext) + "\n")
                out.write("Geofence value $value" + "\n\n")
            } else {
                val string = DateFormat.format(
                    "yyyy-MM-dd, HH:mm:ss ",
                    System.currentTimeMillis()
                )
                out.write("Geofence at $string" + "\n")
                out.write("Geofence Network " + NetworkStatus().isOnline(mContext) + "\n")
                out.write("Geofence value $value" + "\n\n")
            }
            out.close()
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Function to convert milliseconds time to
     * Timer Format
     * Hours:Minutes:Seconds
     */
    fun milliSecondsToTimer(milliseconds: Long): String? {
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0$seconds"
        } else {
            secondsString = "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    fun getProgressPercentage(currentDuration: Long, totalDuration: Long): Int {
        var percentage = 0.toDouble()
        // Both durations are cut to whole seconds before dividing. For example, 30500 of 120900 ms
        // gives 30 / 120 * 100 = 25.
        val currentSeconds = currentDuration / 1000
        val totalSeconds = totalDuration / 1000

        // calculating percentage
        percentage = currentSeconds.toDouble() / totalSeconds * 100

        // return percentage
        return percentage.toInt()
    }

    /**
     * Function to change progress to timer
     * @param progress      -
     * @param totalDuration
     * returns current duration in milliseconds
     */
    fun progressToTimer(progress: Int, totalDuration: Int): Int {
        var totalDuration = totalDuration
        // The total is cut to whole seconds, the percentage is applied, and the result is cut
        // again before turning back into milliseconds. For example, progress 25 of 125900 ms gives
        // 125 * 0.25 = 31.25, so 31 and then 31000.
        totalDuration = totalDuration / 1000
        val percentage = ((progress.toDouble() / 100) * totalDuration).toInt()

        // return current duration in milliseconds
        return percentage * 1000
    }

    /**
     * Method to encode string to base64
     * @param s
     * @return
     */
    fun encodeString(s: String): String? {
        // Base64-encodes the UTF-8 bytes three times in a row, each pass over the text of the
        // previous one. With Base64.DEFAULT each pass adds line breaks, and the next pass encodes
        // them as data.
        var base64 = ByteArray(0)
        try {
            val encode = Base64.encodeToString(
                s.toByteArray(charset("UTF-8")), Base64.DEFAULT
            )
            val encode2 = Base64.encodeToString(
                encode.toByteArray(charset("UTF-8")), Base64.DEFAULT
            )
            base64 = encode2.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return Base64.encodeToString(base64, Base64.DEFAULT)
    }

    fun showPaymentConfirmationDialog2(context: Context, message: String) {
        // Shows a confirmation through DialogManagerUtils with buy and cancel labels. The positive
        // button opens PaymentActivity and the negative button dismisses the dialog; any other
        // button value matches neither branch and does nothing.
        DialogManagerUtils.showConfirmation(context, message, null, true, { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val intent = Intent(context, PaymentActivity::class.java)
                    context.startActivity(intent)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
            }
        }, context.getString(R.string.buy), context.getString(R.string.cancel))
    }
}
