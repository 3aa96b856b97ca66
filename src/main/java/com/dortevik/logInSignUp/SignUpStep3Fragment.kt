/*
 * Collects the last batch of sign-up profile attributes: tags, nationality, interested-in gender,
 * languages, ethnicity, hobbies, education, height, eye and hair colour, body type, smoking,
 * drinking, children and relationship status. Each picker dialog writes the chosen id into
 * dataBean or a string field, and writes the chosen label into the matching view. The option lists
 * come from a UserFeatureDataBean that onMessageEvent stores while the fragment is registered on
 * EventBus between onStart and onStop. Submit or skip validates the shown texts, then
 * callSubmitApi posts everything to the edit-profile URL. onResult decodes the Base64 JSON reply,
 * updates the session and shows a dialog whose OK button opens HomeActivity.
 */
package com.dortevik.logInSignUp

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.shawnlin.numberpicker.NumberPicker
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.ConversationSingleton
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.home.HomeActivity
import com.dortevik.home.filter.FilterBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.network.userAttributes.EducationBean
import com.dortevik.network.userAttributes.GenderTypeBean
import com.dortevik.network.userAttributes.UserAttributesData
import com.dortevik.network.userAttributes.UserFeatureDataBean
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.utils.SessionMgmt
import com.dortevik.views.CustomEditText
import com.dortevik.views.CustomTextView

import java.util.HashMap
import java.util.regex.Pattern

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.fragment_sign_up_step3.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements three callbacks: VolleyCustomRequest delivers the server reply to onResult or
 * onError, NationalityAdapter calls onNationalitySelected and EducationAdapter calls
 * onEducationSelected, all on this fragment.
 */
class SignUpStep3Fragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener,
        EducationAdapter.OnEducationSelected,
        NationalityAdapter.OnNationalitySelected {

    var session: SessionMgmt? = null
    /**
     * Kept as a field, unlike the other dialogs, so that onNationalitySelected can dismiss it.
     * Each time the picker opens it is replaced with a new dialog.
     */
    private var nationalityDialog: Dialog? = null
    /**
     * Stored for the same reason: both the Done button and onEducationSelected must dismiss the
     * dialog that is currently open.
     */
    private var educationDialog: Dialog? = null
    /**
     * Holds the latest option lists from onMessageEvent. While it is null, the AlertDialog pickers
     * that use "?: return" leave without showing anything.
     */
    private var userFeatureDataBean: UserFeatureDataBean? = null

    /**
     * Request code handed to executeRequestEditProfile; onResult receives it but treats every
     * reply the same way.
     */
    private val codeSubmitData = 1
    /**
     * Set only when the hobbies dialog's Done is accepted, from HobbiesAdapter.selectedHobbieIds.
     * It stays empty if the user never confirms that dialog.
     */
    private var hobbyIds = ""
    /**
     * Set from LanguagesSpokenAdapter.selectedLanguagesIds on Done and sent unchanged as
     * language_spoken_ids.
     */
    private var languagesIds = ""
    /**
     * Free-text hobby. It is sent as hobbies_text and written back into the dialog's text field
     * when the dialog is reopened.
     */
    private var hobbyOtherValue = ""
    /**
     * Free-text education. It is sent as education_text and prefilled into the education dialog on
     * reopen.
     */
    private var educationOtherValue = ""
    /**
     * The code keeps educationId and educationOtherValue from both being set at once. Picking a
     * list item clears the text, and saving text through Done clears the id.
     */
    private var educationId = ""
    /**
     * Holds the ids picked in the AlertDialog pickers until callSubmitApi reads them. A value
     * never picked is sent as the text "null", because toString on a null value yields that.
     */
    private var dataBean: FilterBean? = null

    /**
     * The synthetic view references used throughout (tags, nationality, skip and so on) resolve
     * against this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up_step3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back does not navigate; it calls logoutUser on the session.
        backButton.setOnClickListener {
            sessionMngmnt?.logoutUser()
        }

        session = SessionMgmt(context)

        initUI()
        // Reports this screen to analytics under the name ScreenNamesAndEvent supplies.
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.getSIGNUP_STEP_4_SCREEN(), "")
    }

    /**
     * Sets up the tags field, loads the profile picture and requests the attribute lists. It then
     * attaches one picker to each attribute view and sets how skip and submit behave for the
     * current user type.
     */
    private fun initUI() {
        try {

            tags.setTextIsSelectable(true)

            tags.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

            // Switches the tags field to single-line once it holds at least one character, and
            // back to multi-line when it is emptied.
            tags?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (p0!!.length >= 1)
                        tags.setSingleLine()
                    else
                        tags.setSingleLine(false)
                }

                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Loads the stored profile image into userImage, but only while the fragment is attached
        // to an activity.
        activity?.let {
            Glide.with(it)
                    .load(sessionMngmnt?.userImage)
                    .into(userImage)
        }

        // A fresh holder is made each time the view is created, so ids picked on an earlier view
        // are not carried over.
        dataBean = FilterBean()
        // The return value is ignored. The pickers read userFeatureDataBean, which only
        // onMessageEvent assigns.
        UserAttributesData().getData(activity)

        children.setOnClickListener { childrenDialog() }
        relationShip.setOnClickListener { relationShipDialog() }
        eyeColor.setOnClickListener { eyeColorDialog() }
        hairColor.setOnClickListener { hairColorDialog() }
        lookingFor.setOnClickListener { interestedInDialog() }
        languageSpoken.setOnClickListener { showLanguagesSpokenDialog() }
        bodyType.setOnClickListener { bodyTypeDialog() }
        nationality.setOnClickListener { nationalityDialogWithSearch() }
        ethnicity.setOnClickListener { ethnicityDialog() }
        smoking.setOnClickListener { smokerDialog() }
        drinking.setOnClickListener { drinkerDialog() }
        height.setOnClickListener { heightPickerDialog() }
        hobbies.setOnClickListener { showHobbiesDialog() }
        education.setOnClickListener { showEducationDialog() }

        // For user type "4" a skip button appears and the nationality hint is rendered from HTML.
        // All other types hide skip and must pass the full check in shouldCallApi.
        if (sessionMngmnt?.keyUserType == "4") {
            skip.visibility = View.VISIBLE
            nationality.hint = Html.fromHtml(getString(R.string.nationality1))
        } else {
            skip.visibility = View.GONE
        }

        skip.setOnClickListener {

            // Skip still blocks digits in tags and an empty nationality, then submits whatever
            // else has been picked, even if it is empty.
            if (checkDigits()) return@setOnClickListener

            if (nationality.text.toString().trim().isBlank()) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.nationality_required))
                return@setOnClickListener
            }
            callSubmitApi()
        }

        submitButton.setOnClickListener {


            // The digit check on tags runs first for every user type, so a tag such as "abc1"
            // stops both paths before any other field is checked.
            if (checkDigits()) return@setOnClickListener

            if (sessionMngmnt?.keyUserType == "4") {
                if (nationality.text.toString().trim().isBlank()) {
                    CustomToasts.get().infoToastShort(activity, getString(R.string.nationality_required))
                    return@setOnClickListener
                }
                callSubmitApi()
            } else {
                shouldCallApi()
            }
        }


    }


    /**
     * Returns true when the tags text contains any digit; callers then abort. On true it shows the
     * tags variant of the warning dialog and gives the field the red background. On false it
     * restores the normal background, so a corrected field loses its red border on the next press.
     * Example: "music 80s" returns true, while "music travel" returns false.
     */
    private fun checkDigits(): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var isDigitsFounds = false
        if (isMobileNo(tags.getText().toString())) {
            showPhoneValidationDialog(1)
            // View.setBackground exists only from JELLY_BEAN (API 16), so older versions use
            // setBackgroundDrawable with the same drawable.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                // Skipped when the fragment has no context, leaving the background unchanged.
                context?.applicationContext?.let {
                    tags?.setBackgroundDrawable(
                            ContextCompat.getDrawable(it, R.drawable.edit_background_selector_red)
                    )
                }
            } else {
                context?.applicationContext?.let {
                    tags?.background = ContextCompat.getDrawable(it, R.drawable.edit_background_selector_red)
                }
            }
            isDigitsFounds = true
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                context?.applicationContext?.let {
                    tags?.setBackgroundDrawable(
                            ContextCompat.getDrawable(it, R.drawable.edit_background_selector)
                    )
                }
            } else {
                context?.applicationContext?.let {
                    tags?.background = ContextCompat.getDrawable(it, R.drawable.edit_background_selector)
                }
            }
        }
        return isDigitsFounds
    }


    /**
     * Checks fifteen views in a fixed order and shows a toast only for the first blank one.
     * Example: with nationality and height both empty, only the nationality message appears. It
     * checks the shown texts, not the ids in dataBean, so a view with text counts as filled.
     */
    private fun shouldCallApi() {

        if (tags.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.enter_one_tag))
            return
        } else if (nationality.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_nationality))
            return
        } else if (lookingFor.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_gender_you_are_interested_in))
            return
        } else if (languageSpoken.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_languages_you_speak))
            return
        } else if (ethnicity.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_ethnicity))
            return
        } else if (hobbies.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_hobbies))
            return
        } else if (education.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_education))
            return
        } else if (height.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_your_height))
            return
        } else if (eyeColor.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_eye_color))
            return
        } else if (bodyType.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_body_type))
            return
        } else if (hairColor.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_hair_color))
            return
        } else if (smoking.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_smoking_habits))
            return
        } else if (drinking.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_drinking_habits))
            return
        } else if (children.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_children_count))
            return
        } else if (relationShip.text.toString().trim().isBlank()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.select_relationship_status))
            return
        } else {
            callSubmitApi()
        }


    }

    /**
     * Uses find rather than matches, so one digit anywhere is enough. For example, "abc1" returns
     * true and "" returns false. The pattern is compiled on every call.
     */
    fun isMobileNo(str: String): Boolean {
        val pattern = Pattern.compile("\\d")
        return pattern.matcher(str).find()
    }

    /**
     * value selects which field name is appended to the warning: 1 for tags, 4 for hobbies and 5
     * for education. Any other value shows a dialog with only the OK button and no message.
     */
    fun showPhoneValidationDialog(value: Int) {
        val floatLabels = activity?.resources?.getString(R.string.ok)
        val alertDialog = AlertDialog.Builder(activity)
        if (value == 1) {
            alertDialog.setMessage(activity?.resources?.getString(R.string.not_allowed_to_enter_phone_number) + " " + activity?.resources?.getString(R.string.tags))

        } else if (value == 4) {
            alertDialog.setMessage(activity?.resources?.getString(R.string.not_allowed_to_enter_phone_number) + " " + activity?.resources?.getString(R.string.hobbies))

        } else if (value == 5) {
            alertDialog.setMessage(activity?.resources?.getString(R.string.not_allowed_to_enter_phone_number) + " " + activity?.resources?.getString(R.string.education))
        }

        // The OK button only closes the dialog
        alertDialog.setPositiveButton(floatLabels) { dialog, which -> }

        alertDialog.show()
    }

    /**
     * Runs only when networkStatus reports the device online; otherwise it shows the no-internet
     * toast and sends nothing.
     */
    private fun callSubmitApi() {

        if (networkStatus?.isOnline(activity) == true) {

            val volleyCustomRequest = VolleyCustomRequest(activity)  // Create Volley request object
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.editProfileUrl)   // set url and Method
            volleyCustomRequest.setServiceResultListener(this)  // set listener

            val hashMapData = HashMap<String, String>()
            val appUtils = AppUtils()

            // A missing session user id is encoded as an empty string. The user_id key is left out
            // only when encodeString returns null.
            val userId = appUtils.encodeString(sessionMngmnt?.userId ?: "")
            if (userId != null) hashMapData["user_id"] = userId
            // Each attribute id comes from dataBean, so any attribute not picked in its dialog is
            // sent as "null".
            hashMapData["body_type_id"] = dataBean?.bodyType.toString()
            hashMapData["hair_color_id"] = dataBean?.hairColor.toString()
            hashMapData["eye_color_id"] = dataBean?.eyeColor.toString()
            hashMapData["smoking_type_id"] = dataBean?.smoker.toString()
            hashMapData["drinking_type_id"] = dataBean?.drinker.toString()
            hashMapData["relationship_type_id"] = dataBean?.relationShip.toString()

            // children holds the position picked in childrenDialog, not its label. Position 3 (the
            // fourth entry) is sent as "3+", and position 0 is sent as "0".
            if (dataBean?.children.toString() == "3") {
                hashMapData["children_count"] = dataBean?.children.toString() + "+"
            } else {
                hashMapData["children_count"] = dataBean?.children.toString()
            }

            // Taken from the height picker's OK button. Feet 5 and inches 10 are sent as "5" and
            // "10".
            hashMapData["height_feet"] = dataBean?.heightFeet.toString()
            hashMapData["height_inch"] = dataBean?.heightInches.toString()
            // The nationality picker stores a country id, and that id is what is sent as
            // country_id.
            hashMapData["country_id"] = dataBean?.nationality.toString()
            hashMapData["ethnicity_id"] = dataBean?.ethnicity.toString()
            hashMapData["interested_gender_id"] = dataBean?.lookingFor.toString()
            // Sent as "1" on every submit from this screen, including skip.
            hashMapData["is_confirm"] = "1"
            // The next five values are the strings built by the dialogs. Each is empty if its
            // dialog was never confirmed.
            hashMapData["language_spoken_ids"] = languagesIds
            hashMapData["hobbies"] = hobbyIds
            hashMapData["education"] = educationId
            hashMapData["hobbies_text"] = hobbyOtherValue
            hashMapData["education_text"] = educationOtherValue

            // The key is left out only for exactly empty text. Otherwise the text is trimmed and
            // each space becomes a comma, so "hiking  music" (two spaces) is sent as
            // "hiking,,music" and whitespace-only text is sent as "".
            if (tags.text.toString() != "")
                hashMapData["tags"] = tags.text.toString().trim().replace(" ", ",")

            volleyCustomRequest.setParams(hashMapData)  // setting parameters
            // The reply comes back in onResult with codeSubmitData as the request code.
            volleyCustomRequest.executeRequestEditProfile(codeSubmitData, true) // request to server

        } else
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))

    }

    override fun onStart() {
        super.onStart()
        // onMessageEvent only receives events posted after this point and before the unregister in
        // onStop.
        EventBus.getDefault().register(this)
    }


    override fun onStop() {
        // Unregisters before super.onStop, so no event reaches this fragment once it has stopped.
        EventBus.getDefault().unregister(this)
        super.onStop()

    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, the same thread on which the picker
     * lambdas read userFeatureDataBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserFeatureDataBean) {
        // Each new event replaces the previous lists completely.
        userFeatureDataBean = event

        val bean = GenderTypeBean()
        // Using the current size as the index makes add append. With three genders the blank
        // GenderTypeBean lands at index 3, giving four entries. If gender is null, nothing is
        // added.
        val index: Int = userFeatureDataBean?.gender?.size ?: 0
        userFeatureDataBean?.gender?.add(index, bean)
    }

    /**
     * Lists the genders and stores the chosen id in lookingFor. If the lists have not arrived,
     * gender!! throws and the catch below swallows it, so no dialog opens.
     */
    private fun interestedInDialog() {
        try {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(getString(R.string.interested_in1))
            val adapter = ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.gender!!)
            // The ArrayAdapter wraps this same list, so removing the appended blank entry after
            // creating the adapter still hides it. This happens only when exactly four entries are
            // present.
            if (userFeatureDataBean?.gender?.size == 4) userFeatureDataBean?.gender?.removeAt(3)
            // which is the position in the list as shown, after the removal, and it indexes the
            // same list for both the id and the name.
            builder.setAdapter(adapter) { dialog, which ->
                dataBean?.lookingFor = userFeatureDataBean?.gender?.get(which)?.id
                lookingFor.text = userFeatureDataBean?.gender?.get(which)?.name
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Options come from a string-array resource, not from the server. The position is stored as
     * text for callSubmitApi, and the label at that position is shown.
     */
    private fun childrenDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.children))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, resources.getStringArray(R.array.children))) { dialog, which ->
            dataBean?.children = which.toString()
            children.text = resources.getStringArray(R.array.children)[which]
        }
        builder.show()
    }

    private fun relationShipDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.status))
        // "?: return" leaves before show() when the lists have not arrived. The eye colour, hair
        // colour, body type, ethnicity, smoking and drinking pickers below follow the same pattern
        // with their own lists.
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.relationTypes ?: return)) { dialog, which ->
            dataBean?.relationShip = userFeatureDataBean?.relationTypes?.get(which)?.id
            relationShip.text = userFeatureDataBean?.relationTypes?.get(which)?.name
        }
        builder.show()
    }

    private fun eyeColorDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.eye_color))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.eyeColor ?: return)) { dialog, which ->
            dataBean?.eyeColor = userFeatureDataBean?.eyeColor?.get(which)?.id
            eyeColor.text = userFeatureDataBean?.eyeColor?.get(which)?.name
        }
        builder.show()
    }

    private fun hairColorDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.hair_color))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.hairColors ?: return)) { dialog, which ->
            dataBean?.hairColor = userFeatureDataBean?.hairColors?.get(which)?.id
            hairColor.text = userFeatureDataBean?.hairColors?.get(which)?.name
        }
        builder.show()
    }

    private fun bodyTypeDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.body_type))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.bodyTypes ?: return)) { dialog, which ->
            dataBean?.bodyType = userFeatureDataBean?.bodyTypes?.get(which)?.id
            bodyType.text = userFeatureDataBean?.bodyTypes?.get(which)?.name
        }
        builder.show()
    }

    /**
     * Opens a full-screen dialog with no title and a search box whose text filters the country
     * list on every keystroke. Picking a country calls back onNationalitySelected, which dismisses
     * this dialog through the field.
     */
    private fun nationalityDialogWithSearch() {

        nationalityDialog = Dialog(activity!!)
        nationalityDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        nationalityDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        nationalityDialog?.window?.setGravity(Gravity.CENTER)
        nationalityDialog?.setContentView(R.layout.dialog_select_nationality)
        nationalityDialog?.setCancelable(true)
        val lp = WindowManager.LayoutParams()
        // Copies the window's current attributes first, so only width and height change and the
        // other window settings set above are kept.
        lp.copyFrom(nationalityDialog?.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        nationalityDialog?.window?.attributes = lp
        val recycler = nationalityDialog?.findViewById<RecyclerView>(R.id.nationalityRecycler)
        val search = nationalityDialog?.findViewById<CustomEditText>(R.id.search)

        val linearLayoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        // countries may still be null if the attribute lists have not arrived.
        val nationalityAdapter = NationalityAdapter(activity!!, userFeatureDataBean?.countries)
        nationalityAdapter.setSelectionListener(this)
        recycler?.layoutManager = linearLayoutManager
        recycler?.adapter = nationalityAdapter

        search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change re-runs the adapter's filter with the full current text of the
                // search box.
                nationalityAdapter.filter.filter(s.toString())
            }
        })

        nationalityDialog?.show()
    }

    override fun onNationalitySelected(id: String, name: String) {
        nationalityDialog?.dismiss()
        dataBean?.nationality = id
        // A "*" is appended to the shown name, so the field is never blank after a selection and
        // passes both nationality checks.
        nationality.text = "$name*"
    }

    private fun ethnicityDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.ethnicity))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.ethnicityTypes ?: return)) { dialog, which ->
            dataBean?.ethnicity = userFeatureDataBean?.ethnicityTypes?.get(which)?.id
            ethnicity.text = userFeatureDataBean?.ethnicityTypes?.get(which)?.name
        }
        builder.show()
    }

    private fun smokerDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.smoking))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.smokingTypes ?: return)) { dialog, which ->
            dataBean?.smoker = userFeatureDataBean?.smokingTypes?.get(which)?.id
            smoking.text = userFeatureDataBean?.smokingTypes?.get(which)?.name
        }
        builder.show()
    }

    private fun drinkerDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(getString(R.string.drinking))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, userFeatureDataBean?.drinkingTypes ?: return)) { dialog, which ->
            dataBean?.drinker = userFeatureDataBean?.drinkingTypes?.get(which)?.id
            drinking.text = userFeatureDataBean?.drinkingTypes?.get(which)?.name
        }
        builder.show()
    }

    /**
     * Reads the two NumberPickers only when OK is pressed and shows the result as text, for
     * example 5'10". Cancel leaves any earlier height unchanged.
     */
    private fun heightPickerDialog() {
        //inflate custom layout resource
        val builder = AlertDialog.Builder(activity!!)
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.dialog_height_picker, null)
        builder.setView(view)
        val feet = view.findViewById<NumberPicker>(R.id.feet)
        val inch = view.findViewById<NumberPicker>(R.id.inch)
        builder.setTitle(getString(R.string.select_height))
        builder.setPositiveButton(getString(R.string.ok)) { p0, p1 ->
            dataBean?.heightFeet = feet.value.toString()
            dataBean?.heightInches = inch.value.toString()
            height.text = "${feet.value}'${inch.value}\""
            p0!!.dismiss()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { _dialog, _ -> _dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Builds a new full-screen dialog and adapter each time it opens. Tapping the outer layout
     * closes it without saving. Done copies the adapter's selected ids into languagesIds and its
     * selected names into the view.
     */
    private fun showLanguagesSpokenDialog() {
        val languagesSpokenDialog = Dialog(activity!!)
        languagesSpokenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        languagesSpokenDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        languagesSpokenDialog.window?.setGravity(Gravity.CENTER)
        languagesSpokenDialog.setContentView(R.layout.dialog_select_languages_spoken)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(languagesSpokenDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        languagesSpokenDialog.window?.attributes = lp
        val recycler = languagesSpokenDialog.findViewById<ListView>(R.id.languagesSpokenRecycler)
        val done = languagesSpokenDialog.findViewById<CustomTextView>(R.id.done)
        val layout = languagesSpokenDialog.findViewById<RelativeLayout>(R.id.layout)
        layout.setOnClickListener { languagesSpokenDialog.dismiss() }

        val adapter = LanguagesSpokenAdapter(activity!!, userFeatureDataBean?.languages)
        // The dialog's list is a ListView, so no layout manager is needed here, unlike the
        // RecyclerView dialogs.
        recycler?.adapter = adapter

        done?.setOnClickListener {
            languagesIds = adapter.selectedLanguagesIds
            languageSpoken.text = adapter.selectedLanguagesNames
            languagesSpokenDialog.dismiss()
        }
        languagesSpokenDialog.show()
    }

    /**
     * Like the languages dialog, but it adds a free-text field prefilled with hobbyOtherValue.
     * Tapping the outer layout closes the dialog and discards any changes.
     */
    private fun showHobbiesDialog() {
        val hobbiesDialog = Dialog(activity!!)
        hobbiesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        hobbiesDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        hobbiesDialog.window?.setGravity(Gravity.CENTER)
        // ADJUST_PAN makes the keyboard pan the window instead of resizing it while the free-text
        // field is edited.
        hobbiesDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        hobbiesDialog.setContentView(R.layout.dialog_select_hobbies)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(hobbiesDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        hobbiesDialog.window?.attributes = lp

        val recycler = hobbiesDialog.findViewById<RecyclerView>(R.id.hobbiesRecycler)
        val other = hobbiesDialog.findViewById<CustomEditText>(R.id.hobbyOther)
        val done = hobbiesDialog.findViewById<CustomTextView>(R.id.done)
        val layout = hobbiesDialog.findViewById<RelativeLayout>(R.id.layout)
        other.setText(hobbyOtherValue)
        layout.setOnClickListener { hobbiesDialog.dismiss() }
        val linearLayoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        val adapter = HobbiesAdapter(activity!!, userFeatureDataBean?.hobbies)
        recycler?.layoutManager = linearLayoutManager
        recycler?.adapter = adapter

        done?.setOnClickListener {
            val otherText = other.text.toString().trim()

            // If the free text contains a digit, the dialog stays open and the field turns red.
            // The ids and the text are saved only when the free text has no digit.
            if (isMobileNo(otherText)) {
                showPhoneValidationDialog(4)
                other.background = activity?.resources?.getDrawable(R.drawable.grey_round_solid_red_stroke)
            } else {
                hobbyIds = adapter.selectedHobbieIds
                hobbyOtherValue = otherText
                other.background = activity?.resources?.getDrawable(R.drawable.grey_round_solid)
                // With ids and text, the shown value joins them with a comma: names "Reading,
                // Chess" and text "Kites" become "Reading, Chess, Kites". With no ids, the names
                // and text are joined with no separator.
                if (hobbyIds != "") {

                    if (hobbyOtherValue != "") {
                        hobbies.text = adapter.selectedHobbyNames + ", " + hobbyOtherValue
                    } else {
                        hobbies.text = adapter.selectedHobbyNames
                    }
                } else {
                    hobbies.text = adapter.selectedHobbyNames + hobbyOtherValue
                }


                hobbiesDialog.dismiss()
            }
        }
        hobbiesDialog.show()
    }

    /**
     * Shows the education list and a free-text field prefilled with educationOtherValue. A list
     * tap goes to onEducationSelected through the adapter's listener; the free text is saved only
     * through Done.
     */
    private fun showEducationDialog() {
        educationDialog = Dialog(activity!!)
        educationDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        educationDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        educationDialog?.window?.setGravity(Gravity.CENTER)
        educationDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        educationDialog?.setContentView(R.layout.dialog_select_education)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(educationDialog?.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        educationDialog?.window?.attributes = lp

        val recycler = educationDialog?.findViewById<RecyclerView>(R.id.educationRecycler)
        val other = educationDialog?.findViewById<CustomEditText>(R.id.educationOther)
        val done = educationDialog?.findViewById<CustomTextView>(R.id.done)
        val layout = educationDialog?.findViewById<RelativeLayout>(R.id.layout)
        other?.setText(educationOtherValue)
        layout?.setOnClickListener { educationDialog?.dismiss() }
        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val adapter = EducationAdapter(activity, userFeatureDataBean?.education, this)
        recycler?.layoutManager = linearLayoutManager
        recycler?.adapter = adapter

        done?.setOnClickListener {
            // Pressing Done with free text that has no digit clears the chosen education id, so
            // only the free text is kept; with no free text a chosen id stays. Choosing an item
            // from the list instead clears the free text through onEducationSelected.
            val otherText = other?.text.toString().trim()

            if (isMobileNo(otherText)) {
                showPhoneValidationDialog(5)
                other?.background = activity?.resources?.getDrawable(R.drawable.grey_round_solid_red_stroke)
            } else if (otherText.isEmpty() && educationId != "") {
                educationDialog?.dismiss()
            } else {
                educationId = ""
                educationOtherValue = otherText
                other?.background = activity?.resources?.getDrawable(R.drawable.grey_round_solid)
                education.text = educationOtherValue
                educationDialog?.dismiss()
            }
        }
        educationDialog?.show()
    }

    /**
     * If educationBean is null, both the stored id and the label become the text "null", because
     * toString on null yields that.
     */
    override fun onEducationSelected(educationBean: EducationBean?) {
        educationId = educationBean?.id.toString()
        education.text = educationBean?.name.toString()
        educationOtherValue = ""
        educationDialog?.dismiss()
    }

    /**
     * The reply body is Base64 of UTF-8 JSON. A status of 1 updates the session, records analytics
     * and shows the success dialog; any other status shows the server's message as a toast.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            //decode base64 string
            Log.d("Base64.decode", resultResponse)
            val data = Base64.decode(resultResponse, Base64.DEFAULT)
            val text = String(data, Charsets.UTF_8)
            val jsonObject = JSONObject(text)

            // optInt returns 0 when status is missing, so a reply without it takes the toast
            // branch.
            if (jsonObject.optInt("status") == 1) {
                val data = jsonObject.getJSONObject("data")
                // optString returns "" for any missing key, so an absent flag is stored in the
                // session as an empty string.
                sessionMngmnt?.setIsRegistrationConfirmed(data.optString("is_confirm"))
                sessionMngmnt?.setProfilePercent(data.optString("profile_percentage"))
                sessionMngmnt?.setIsVerified(data.optString("is_verified"))
                sessionMngmnt?.setIsEmailVerified(data.optString("activated"))
                sessionMngmnt?.setShouldShowAvailableDialog(data.optString("availability_popup"))
                sessionMngmnt?.setUserId(data.optString("id"))

                Log.d("MessageCount", data.optString("id"))

                // Runs after setUserId above, so every later read of sessionMngmnt?.userId happens
                // after the session has been given the id the server returned.
                val usersIDs = sessionMngmnt?.usersIDStringSet
                usersIDs?.let {
                    // Adds every stored id to ConversationSingleton.usersID. The loop then takes
                    // the current user's id out of both the set and the singleton, so only the
                    // other ids remain.
                    ConversationSingleton.usersID.addAll(it)

                    var i = 0
                    val size = it.size

                    while (i < size) {
                        if (it.contains(sessionMngmnt?.userId))
                        {
                            it.remove(sessionMngmnt?.userId)
                            ConversationSingleton.usersID.remove(sessionMngmnt?.userId)
                        }
                        i++
                    }
                    // The set, minus the current user's id, is written back to the session.
                    sessionMngmnt?.usersIDStringSet = it
                }

                //event log
                val bundle = Bundle()
                // The event name is used as both the bundle key and its value.
                bundle.putString(ScreenNamesAndEvent.get.getOnSuccessfullSignUp4(), ScreenNamesAndEvent.get.getOnSuccessfullSignUp4())
                VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.getOnSuccessfullSignUp4())
                val message = getString(R.string.verification_link_sent_message)
                // Passing true makes the dialog's OK button clear the local database and open
                // HomeActivity.
                showAlertDialog(message, true)

                //user created profile
                sessionMngmnt?.userCreatedTimeStamp2 = System.currentTimeMillis()

            } else {
                CustomToasts.get().infoToastShort(activity, jsonObject.optString("message"))
            }

        } catch (e: JSONException) {
            e.stackTrace
        }
    }

    override
    fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. With shouldStartActivity true, OK
     * clears DatabaseHelper data, starts HomeActivity and finishes the host activity; with false
     * it logs the user out. In this class it is only called with true.
     */
    private fun showAlertDialog(message: String, shouldStartActivity: Boolean) {
        try {
            // The Holo light dialog theme without an action bar is applied to the androidx dialog
            // builder.
            val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)

            builder.setMessage(message)
            builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
                dialog.dismiss()

                if (shouldStartActivity) {
                    DatabaseHelper(activity).clearDatabase()
                    val intent = Intent(activity, HomeActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                } else
                    sessionMngmnt?.logoutUser()

            }

            builder.setCancelable(false)
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
