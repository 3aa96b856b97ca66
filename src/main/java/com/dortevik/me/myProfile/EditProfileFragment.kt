/*
 * Edit mode of the own profile, shown by MyProfileActivity over ViewProfileFragment with the
 * profile reply that fragment loaded (argument "response"). The profile picture and the three
 * gallery slots are replaced at once through the Croperino camera/gallery/crop round trip (request
 * codes 1, 3 and 55, which the activity forwards here). A new mobile number is verified with a
 * one-time code sent by SMS (read automatically through the SMS Retriever when it arrives). The
 * other attributes are picked from the server's attribute lists; the header's save button calls
 * callApi, which sends the changed values to editProfileUrl and returns to the refreshed view.
 */
package com.dortevik.me.myProfile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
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

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.croperino.Croperino
import com.dortevik.croperino.CroperinoConfig
import com.dortevik.croperino.CroperinoFileUtil
import com.dortevik.logInSignUp.EducationAdapter
import com.dortevik.logInSignUp.HobbiesAdapter
import com.dortevik.logInSignUp.LanguagesSpokenAdapter
import com.dortevik.logInSignUp.NationalityAdapter
import com.dortevik.network.VolleyCustomMultipartRquest
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.network.userAttributes.EducationBean
import com.dortevik.network.userAttributes.UserAttributesData
import com.dortevik.network.userAttributes.UserFeatureDataBean
import com.dortevik.smsreteriver.OTPStatusBean
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.views.CustomButton
import com.dortevik.views.CustomEditText
import com.dortevik.views.CustomTextView
import com.dortevik.views.RoundRectCornerImageView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.shawnlin.numberpicker.NumberPicker

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.fragment_edit_profile.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both the plain and the multipart request listeners, and acts as the selection
 * callback for the education and nationality adapters.
 */
class EditProfileFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener,
    VolleyCustomMultipartRquest.ServiceResultListener, EducationAdapter.OnEducationSelected,
    NationalityAdapter.OnNationalitySelected {

    /**
     * Request codes that onResult uses to choose how to decode a reply and what to do with it;
     * codeVerifyLink, 5, is declared further down. Picture uploads use the slot numbers 0 to 3 as
     * codes on the separate multipart listener, so their overlap with these values does not clash.
     */
    private val codeSubmit = 1
    private val codeSendOtp = 2
    private val codeReSendOtp = 3
    private val codeVerifyOtp = 4
    /**
     * Code of the storage and camera permission request, checked again in
     * onRequestPermissionsResult.
     */
    private val permissionRequest = 10

    /**
     * Null until onMessageEvent stores the attribute lists; listDialog does nothing while its list
     * is missing.
     */
    private var userFeatureDataBean: UserFeatureDataBean? = null
    private var nationalityDialog: Dialog? = null
    private var educationDialog: Dialog? = null
    private var otpDialog: Dialog? = null
    /**
     * The running resend countdown of the code dialog; at most one runs because each start cancels
     * the previous one.
     */
    private var otpTimer: OtpCountDownTimer? = null

    /** Only the attributes picked here are sent, by their server field names. */
    private val changedValues = HashMap<String, String>()
    /**
     * The last confirmed hobby and education values, kept so each dialog reopens with the current
     * free text.
     */
    private var hobbyIds = ""
    private var hobbyOtherValue = ""
    private var languagesIds = ""
    private var educationId = ""
    private var educationOtherValue = ""

    /** The saved full name and nationality; once set, they can no longer be changed here. */
    private var savedName = ""
    private var savedNationality = ""
    /**
     * The number and country code last loaded or verified; the code is stored without "+" because
     * it is compared with the picker's selectedCountryCode.
     */
    private var savedMobile = ""
    private var savedCountryCode = ""
    /** The number and country code the last code was sent to, and verified on submit. */
    private var otpMobile = ""
    private var otpCountryCode = ""

    /** Profile slot being replaced: 0 is the profile picture, 1 to 3 the gallery steps. */
    private var selectedPosition = 0
    /**
     * The gallery entries by slot, 1 to 3, with the server id of the picture in each slot.
     */
    private val imageList = HashMap<Int, MyImageBean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give "", which JSONObject rejects; the catch below then leaves every
        // field empty.
        fillFromResponse(arguments?.getString("response") ?: "")
        initUI()
        // The attribute lists arrive later through onMessageEvent.
        UserAttributesData().getData(activity)
        // Registering here also delivers any sticky OTPStatusBean posted before this view existed.
        EventBus.getDefault().register(this)
    }

    private fun fillFromResponse(response: String) {
        try {
            val data = JSONObject(response).optJSONObject("data") ?: return
            Glide.with(this).load(data.optString("profile_image")).into(userImage)
            savedName = data.optString("full_name")
            name.text = savedName
            alias.setText(data.optString("alias_name"))
            email.text = data.optString("email")
            savedMobile = data.optString("phone")
            // "+47" becomes "47", and toIntOrNull gives 47 for the picker; a code that is not a
            // number leaves the picker's default country.
            savedCountryCode = data.optString("country_code").replace("+", "")
            mobile.setText(savedMobile)
            savedCountryCode.toIntOrNull()?.let { countryCode.setCountryForPhoneCode(it) }
            try {
                // about_me is stored URL-encoded, since callApi encodes it; text with a malformed
                // escape makes decode throw, and the raw text is shown.
                aboutMe.setText(URLDecoder.decode(data.optString("about_me"), "UTF-8"))
            } catch (e: Exception) {
                aboutMe.setText(data.optString("about_me"))
            }
            // Tags are comma-separated on the server and shown separated by spaces: "a,b,,c" shows
            // as "a b c". callApi turns them back into commas.
            tags.setText(data.optString("tags").split(",").filter { it.isNotBlank() }.joinToString(" "))
            gender.text = data.optString("gender_name")
            birthdate.text = appUtils.getFormattedDateForProfile(data.optString("birthdate"))
            savedNationality = data.optString("country_name")
            nationality.text = savedNationality
            lookingFor.text = data.optString("interested_gender_name")
            languageSpoken.text = data.optString("spoken_language").replace(",", ", ")
            ethnicity.text = data.optString("ethnicity_name")
            hobbyIds = data.optString("hobby_ids")
            hobbyOtherValue = data.optString("hobbies_text")
            // The names from the list and the free text are joined, and empty parts are filtered
            // out so there is no stray ", ".
            hobbies.text = listOf(data.optString("hobbies").replace(",", ", "), hobbyOtherValue)
                .filter { it != "" }.joinToString(", ")
            educationId = data.optString("education_id")
            educationOtherValue = data.optString("education_text")
            education.text = listOf(data.optString("education"), educationOtherValue)
                .filter { it != "" }.joinToString(", ")
            // A height is shown only when feet is neither "0" nor empty; 5 and 11 show as 5'11".
            if (data.optString("height_feet") != "0" && data.optString("height_feet") != "")
                height.text = "${data.optString("height_feet")}'${data.optString("height_inch")}\""
            eyeColor.text = data.optString("eye_color_name")
            bodyType.text = data.optString("body_type_name")
            hairColor.text = data.optString("hair_color_name")
            smoking.text = data.optString("smoking_type_name")
            drinking.text = data.optString("drinking_type_name")
            children.text = data.optString("children_count")
            relationShip.text = data.optString("relationship")

            val gallery = data.optJSONArray("gallery")
            for (j in 0 until (gallery?.length() ?: 0)) {
                val item = gallery!!.optJSONObject(j)
                // Entries whose steps is not a number are skipped, and a later entry with the same
                // step replaces an earlier one.
                val step = item.optString("steps").toIntOrNull() ?: continue
                imageList[step] = MyImageBean(item.optString("id"), item.optString("file"), item.optString("steps"))
            }
            imageList[1]?.let { Glide.with(this).load(it.url).into(image1) }
            imageList[2]?.let { Glide.with(this).load(it.url).into(image2) }
            imageList[3]?.let { Glide.with(this).load(it.url).into(image3) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun initUI() {
        userImage.setOnClickListener { showImagePicker(0) }
        image1.setOnClickListener { showImagePicker(1) }
        image2.setOnClickListener { showImagePicker(2) }
        image3.setOnClickListener { showImagePicker(3) }

        // A name that is already set only shows the not-editable notice; an empty one does nothing
        // on tap.
        name.setOnClickListener { if (savedName != "") showNationalityAndNameEditAlert() }
        nationality.setOnClickListener {
            if (savedNationality != "") showNationalityAndNameEditAlert() else nationalityDialogWithSearch()
        }
        // The resend-link prompt is attached only when the session does not mark the email as
        // verified.
        if (sessionMngmnt?.isEmailVerified != "1") email.setOnClickListener { reSendVerificationCode() }
        verifyMobile.setOnClickListener { sendOtp() }

        lookingFor.setOnClickListener {
            // Each attribute row passes its list, the server field to fill, the text view to
            // update, and how to read an item's id and name.
            listDialog(R.string.interested_in1, userFeatureDataBean?.gender, "interested_gender_id", lookingFor, { it.id }, { it.name })
        }
        relationShip.setOnClickListener {
            listDialog(R.string.status, userFeatureDataBean?.relationTypes, "relationship_type_id", relationShip, { it.id }, { it.name })
        }
        eyeColor.setOnClickListener {
            listDialog(R.string.eye_color, userFeatureDataBean?.eyeColor, "eye_color_id", eyeColor, { it.id }, { it.name })
        }
        hairColor.setOnClickListener {
            listDialog(R.string.hair_color, userFeatureDataBean?.hairColors, "hair_color_id", hairColor, { it.id }, { it.name })
        }
        bodyType.setOnClickListener {
            listDialog(R.string.body_type, userFeatureDataBean?.bodyTypes, "body_type_id", bodyType, { it.id }, { it.name })
        }
        ethnicity.setOnClickListener {
            listDialog(R.string.ethnicity, userFeatureDataBean?.ethnicityTypes, "ethnicity_id", ethnicity, { it.id }, { it.name })
        }
        smoking.setOnClickListener {
            listDialog(R.string.smoking, userFeatureDataBean?.smokingTypes, "smoking_type_id", smoking, { it.id }, { it.name })
        }
        drinking.setOnClickListener {
            listDialog(R.string.drinking, userFeatureDataBean?.drinkingTypes, "drinking_type_id", drinking, { it.id }, { it.name })
        }
        children.setOnClickListener {
            // Index 3 of the list stands for "3 or more" and is sent as "3+".
            val items = resources.getStringArray(R.array.children).toList()
            // The value sent is the item's index in the list: index 0 gives "0", 2 gives "2", and
            // 3 gives "3+".
            listDialog(R.string.children, items, "children_count", children, { if (items.indexOf(it) == 3) "3+" else items.indexOf(it).toString() }, { it })
        }
        height.setOnClickListener { heightPickerDialog() }
        languageSpoken.setOnClickListener { showLanguagesSpokenDialog() }
        hobbies.setOnClickListener { showHobbiesDialog() }
        education.setOnClickListener { showEducationDialog() }
    }

    /** A single-choice list: the chosen item's id is kept under [field] and its name shown. */
    private fun <T> listDialog(title: Int, items: List<T>?, field: String, target: CustomTextView,
                               id: (T) -> String?, label: (T) -> String?) {
        // Tapping a row before the attribute lists have arrived opens nothing.
        if (items == null) return
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(title))
        builder.setAdapter(ArrayAdapter(activity!!, R.layout.dialog_list_item, items.map { label(it) ?: "" })) { _, which ->
            changedValues[field] = id(items[which]) ?: ""
            target.text = label(items[which])
        }
        builder.show()
    }

    private fun showNationalityAndNameEditAlert() {
        AlertDialog.Builder(activity)
            .setMessage(getString(R.string.name_nationality_not_editable))
            .setPositiveButton(getString(R.string.ok), NationalityAndNameEditAlertListener)
            .show()
    }

    private fun reSendVerificationCode() {
        AlertDialog.Builder(activity)
            .setTitle(getString(R.string.email_verification))
            .setMessage(getString(R.string.resend_verification_link))
            .setNegativeButton(getString(R.string.cancel), ResendVerificationCodeListener)
            .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                dialog.dismiss()
                // The user id is sent as it is here, and the reply is handled by onResult under
                // codeVerifyLink as plain JSON.
                post(ApiUrls.get.resendVerificationLink, hashMapOf("user_id" to (sessionMngmnt?.userId ?: "")), codeVerifyLink)
            }
            .show()
    }

    /**
     * Code 5 is not one of the Base64-decoded codes in onResult, so the reply is parsed as plain
     * JSON.
     */
    private val codeVerifyLink = 5

    private fun nationalityDialogWithSearch() {
        nationalityDialog = fullScreenDialog(R.layout.dialog_select_nationality)
        val recycler = nationalityDialog?.findViewById<RecyclerView>(R.id.nationalityRecycler)
        val search = nationalityDialog?.findViewById<CustomEditText>(R.id.search)
        val adapter = NationalityAdapter(activity!!, userFeatureDataBean?.countries)
        adapter.setSelectionListener(this)
        recycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler?.adapter = adapter
        // The search field filters this adapter as the user types.
        search?.addTextChangedListener(NationalityDialogSearchWatcher(adapter))
        nationalityDialog?.show()
    }

    /**
     * Called by the nationality adapter; the dialog closes and the chosen country id waits in
     * changedValues for the save.
     */
    override fun onNationalitySelected(id: String, name: String) {
        nationalityDialog?.dismiss()
        changedValues["country_id"] = id
        nationality.text = name
    }

    private fun heightPickerDialog() {
        val builder = AlertDialog.Builder(activity)
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.dialog_height_picker, null)
        builder.setView(view)
        val feet = view.findViewById<NumberPicker>(R.id.feet)
        val inch = view.findViewById<NumberPicker>(R.id.inch)
        builder.setTitle(getString(R.string.select_height))
        builder.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
            changedValues["height_feet"] = feet.value.toString()
            changedValues["height_inch"] = inch.value.toString()
            height.text = "${feet.value}'${inch.value}\""
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.cancel), HeightPickerDialogListener)
        builder.create().show()
    }

    private fun fullScreenDialog(layout: Int): Dialog {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(layout)
        // The window's current attributes are copied so that only width and height change, to fill
        // the screen.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp
        return dialog
    }

    private fun showLanguagesSpokenDialog() {
        val dialog = fullScreenDialog(R.layout.dialog_select_languages_spoken)
        val recycler = dialog.findViewById<ListView>(R.id.languagesSpokenRecycler)
        val done = dialog.findViewById<CustomTextView>(R.id.done)
        // A tap on the outer layout closes the dialog through this listener.
        dialog.findViewById<RelativeLayout>(R.id.layout).setOnClickListener(LanguagesSpokenDialogCloseListener(dialog))
        val adapter = LanguagesSpokenAdapter(activity!!, userFeatureDataBean?.languages)
        recycler?.adapter = adapter
        done?.setOnClickListener {
            // The selection is committed only through done; closing the dialog another way leaves
            // the earlier languages in place.
            languagesIds = adapter.selectedLanguagesIds
            changedValues["language_spoken_ids"] = languagesIds
            languageSpoken.text = adapter.selectedLanguagesNames
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showHobbiesDialog() {
        val dialog = fullScreenDialog(R.layout.dialog_select_hobbies)
        val recycler = dialog.findViewById<RecyclerView>(R.id.hobbiesRecycler)
        val other = dialog.findViewById<CustomEditText>(R.id.hobbyOther)
        val done = dialog.findViewById<CustomTextView>(R.id.done)
        dialog.findViewById<RelativeLayout>(R.id.layout).setOnClickListener(HobbiesDialogCloseListener(dialog))
        other.setText(hobbyOtherValue)
        val adapter = HobbiesAdapter(activity!!, userFeatureDataBean?.hobbies)
        recycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler?.adapter = adapter
        done?.setOnClickListener {
            val otherText = other.text.toString().trim()
            // Free text with any digit is refused and marked with a red border, and the dialog
            // stays open so it can be corrected.
            if (hasDigits(otherText)) {
                showPhoneValidationDialog(R.string.hobbies)
                other.setBackgroundResource(R.drawable.grey_round_solid_red_stroke)
            } else {
                hobbyIds = adapter.selectedHobbieIds
                hobbyOtherValue = otherText
                // Both the ids and the free text are sent, so clearing the text also clears it on
                // the server.
                changedValues["hobbies"] = hobbyIds
                changedValues["hobbies_text"] = hobbyOtherValue
                hobbies.text = listOf(adapter.selectedHobbyNames, hobbyOtherValue).filter { it != "" }.joinToString(", ")
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showEducationDialog() {
        educationDialog = fullScreenDialog(R.layout.dialog_select_education)
        val recycler = educationDialog?.findViewById<RecyclerView>(R.id.educationRecycler)
        val other = educationDialog?.findViewById<CustomEditText>(R.id.educationOther)
        val done = educationDialog?.findViewById<CustomTextView>(R.id.done)
        educationDialog?.findViewById<RelativeLayout>(R.id.layout)?.setOnClickListener { educationDialog?.dismiss() }
        other?.setText(educationOtherValue)
        recycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler?.adapter = EducationAdapter(activity, userFeatureDataBean?.education, this)
        done?.setOnClickListener {
            val otherText = other?.text.toString().trim()
            if (hasDigits(otherText)) {
                showPhoneValidationDialog(R.string.education)
                other?.setBackgroundResource(R.drawable.grey_round_solid_red_stroke)
            } else if (otherText.isEmpty() && educationId != "") {
                educationDialog?.dismiss()
            } else {
                // Free text replaces a chosen list entry.
                educationId = ""
                educationOtherValue = otherText
                changedValues["education"] = educationId
                changedValues["education_text"] = educationOtherValue
                education.text = educationOtherValue
                educationDialog?.dismiss()
            }
        }
        educationDialog?.show()
    }

    /**
     * Called by the education adapter; picking from the list clears any free text, and an empty
     * education_text is sent to clear it on the server.
     */
    override fun onEducationSelected(educationBean: EducationBean?) {
        educationId = educationBean?.id ?: ""
        educationOtherValue = ""
        changedValues["education"] = educationId
        changedValues["education_text"] = ""
        education.text = educationBean?.name ?: ""
        educationDialog?.dismiss()
    }

    /** Phone numbers may not be passed on in free text, so no digits are allowed there. */
    private fun hasDigits(text: String): Boolean = Pattern.compile("\\d").matcher(text).find()

    private fun showPhoneValidationDialog(field: Int) {
        AlertDialog.Builder(activity)
            .setMessage(getString(R.string.not_allowed_to_enter_phone_number) + " " + getString(field))
            .setPositiveButton(getString(R.string.ok), PhoneValidationDialogListener)
            .show()
    }

    /** Called by the activity's save button. */
    fun callApi() {
        // The checks run in order and the first failure stops the save, so nothing is sent while a
        // free-text field holds a digit.
        if (hasDigits(tags.text.toString())) {
            showPhoneValidationDialog(R.string.tags)
            return
        }
        if (hasDigits(aboutMe.text.toString())) {
            showPhoneValidationDialog(R.string.about_me)
            return
        }
        if (alias.text.toString().trim().isEmpty()) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.enter_alias_name))
            return
        }
        // A copy is sent, so the user id, alias, about and tags added below are not stored in
        // changedValues.
        val params = HashMap(changedValues)
        appUtils.encodeString(sessionMngmnt?.userId ?: "")?.let { params["user_id"] = it }
        params["alias_name"] = alias.text.toString().trim()
        // Encoded here and decoded again in fillFromResponse.
        params["about_me"] = URLEncoder.encode(aboutMe.text.toString().trim(), "UTF-8")
        // Any run of whitespace separates tags: "a  b c" is sent as "a,b,c".
        params["tags"] = tags.text.toString().trim().split(Regex("\\s+")).filter { it != "" }.joinToString(",")
        post(ApiUrls.get.editProfileUrl, params, codeSubmit)
    }

    private fun post(url: String, params: HashMap<String, String>, code: Int) {
        if (networkStatus?.isOnline(activity) != true) {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        val request = VolleyCustomRequest(activity)
        request.setMethodAndUrl(VolleyCustomRequest.POST, url)
        request.setServiceResultListener(this)
        request.setParams(params)
        // The edit-profile endpoint uses executeRequestEditProfile, whose reply onResult decodes
        // from Base64; the others use executeRequest.
        if (code == codeSubmit) request.executeRequestEditProfile(code, true) else request.executeRequest(code, true)
    }

    /* ------------------------------ mobile number verification ------------------------------ */

    private fun sendOtp() {
        val number = mobile.text.toString().trim()
        // Numbers shorter than seven characters are rejected before any request.
        if (number.length < 7) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.mobile_number_invalid))
            return
        }
        // Sending a code to the number and country already saved is refused, since that number is
        // already verified.
        if (number == savedMobile && countryCode.selectedCountryCode == savedCountryCode) {
            CustomToasts.get().infoToastShort(activity, getString(R.string.mobile_already_verified))
            return
        }
        // The number and country code are captured at send time, so resend and verify keep using
        // them even if the field is edited while the dialog is open.
        otpMobile = number
        otpCountryCode = countryCode.selectedCountryCode
        startSmsListener()
        post(ApiUrls.get.sendOtpOnMobile, otpParams(), codeSendOtp)
    }

    /**
     * Resend and verify reuse the same number, country code and language as the first send; verify
     * adds only the code.
     */
    private fun otpParams(): HashMap<String, String> = hashMapOf(
        "user_id" to (sessionMngmnt?.userId ?: ""), "phone" to otpMobile,
        "country_code" to otpCountryCode, "lang_id" to (sessionMngmnt?.keyLanguage ?: ""))

    /** Listens once for the SMS holding the code; MySMSBroadcastReceiver posts it as OTPStatusBean. */
    private fun startSmsListener() {
        val task = SmsRetriever.getClient(activity!!).startSmsRetriever()
        task.addOnSuccessListener(SmsListenerStartSuccess)
        task.addOnFailureListener(SmsListenerStartFailure)
    }

    private fun showOtpDialog() {
        // A second send while the dialog is showing does not open another one.
        if (otpDialog?.isShowing == true) return
        val dialog = fullScreenDialog(R.layout.dialog_verify_mobile)
        otpDialog = dialog
        // The hint repeats the target, for example "+47 12345678".
        dialog.findViewById<CustomTextView>(R.id.otpHint).text = getString(R.string.verification_code_send_to_mobile_no) + " +$otpCountryCode $otpMobile"
        val otp = dialog.findViewById<CustomEditText>(R.id.otp)
        val resendOtp = dialog.findViewById<CustomTextView>(R.id.resendOtp)
        resendOtp.setOnClickListener {
            otp.setText("")
            post(ApiUrls.get.reSendOtpPhoneCode, otpParams(), codeReSendOtp)
        }
        dialog.findViewById<CustomTextView>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<CustomButton>(R.id.submitButton).setOnClickListener {
            if (otp.text.toString().trim().isEmpty()) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.enter_otp))
            } else {
                val params = otpParams()
                params["code"] = otp.text.toString().trim()
                post(ApiUrls.get.verifyOtpPhoneCode, params, codeVerifyOtp)
            }
        }
        // Closing the dialog in any way also stops its countdown.
        dialog.setOnDismissListener { otpTimer?.cancel() }
        dialog.show()
        // The timer is started after the dialog exists, because startOtpTimer looks up its
        // countdown and resend views inside otpDialog.
        startOtpTimer()
    }

    /** Thirty-second cooldown before the code can be sent again. */
    private fun startOtpTimer() {
        otpTimer?.cancel()
        // The timer is given the dialog's countdown text and resend link, a 30 000 ms total and a
        // 1 000 ms tick.
        otpTimer = OtpCountDownTimer(this, otpDialog?.findViewById(R.id.tvCountdownTimerCount),
            otpDialog?.findViewById(R.id.resendOtp), 30000, 1000)
        otpTimer?.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onOTPStatusEvent(otpEvent: OTPStatusBean) {
        val code = otpEvent.otp
        // The code is filled in only when a dialog exists; the sticky event is removed either way,
        // so it is not delivered again later.
        if (!code.isNullOrEmpty()) otpDialog?.findViewById<CustomEditText>(R.id.otp)?.setText(code)
        EventBus.getDefault().removeStickyEvent(OTPStatusBean::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserFeatureDataBean) {
        userFeatureDataBean = event
    }

    /* ------------------------------------ pictures ------------------------------------ */

    private fun showImagePicker(position: Int) {
        // The slot is stored before permissions are checked, so it is still known when the cropped
        // picture comes back after the permission round trip.
        selectedPosition = position
        if (EasyPermission.getInstance().checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            && EasyPermission.getInstance().checkPermission(activity, Manifest.permission.CAMERA)) {
            showImageDialog()
        } else {
            // Asked through the activity, which hands the result to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity!!,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA), permissionRequest)
        }
    }

    private fun showImageDialog() {
        // The timestamp gives each capture its own file name.
        CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/DorteVik/Pictures", "/sdcard/DorteVik/Pictures")
        CroperinoFileUtil.verifyStoragePermissions(activity)
        CroperinoFileUtil.setupDirectory(activity)
        Croperino.prepareChooser(activity, getString(R.string.select_source_to_select_image),
            resources.getColor(R.color.white), getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The chooser opens only if both permissions are granted now; a denial just leaves the
        // picture unchanged.
        if (requestCode == permissionRequest
            && EasyPermission.getInstance().checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            && EasyPermission.getInstance().checkPermission(activity, Manifest.permission.CAMERA)) {
            showImageDialog()
        }
    }

    // Request codes: 1 = camera capture, 3 = gallery pick, 55 = cropped image
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera, gallery or crop ends the round trip without an upload.
        if (resultCode != Activity.RESULT_OK) return
        try {
            when (requestCode) {
                // The camera writes into the temp file, which is cropped directly; a gallery pick
                // is first copied into the temp file by newGalleryFile.
                Croperino.REQUEST_CAMERA -> cropTempFile()
                Croperino.REQUEST_GALLERY -> {
                    CroperinoFileUtil.newGalleryFile(data, activity)
                    cropTempFile()
                }
                // The crop result is read back from the same temp file and uploaded for the slot
                // stored in selectedPosition.
                55 -> uploadImage(Uri.fromFile(CroperinoFileUtil.getTempFile()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cropTempFile() {
        // The crop is fixed to a 1:1 aspect ratio and reports back with request code 55.
        Croperino.runCropImage(CroperinoFileUtil.getTempFile(), activity, true, 1, 1,
            R.color.colorPrimary, R.color.colorPrimary, 55)
    }

    /** The profile picture goes to editProfileUrl, a gallery slot to uploadToGallery. */
    private fun uploadImage(uri: Uri) {
        if (networkStatus?.isOnline(activity) != true) {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        // The progress is shown until onVolleyMultipartResult dismisses it.
        CustomProgress.get().showProgress(activity, false)
        val request = VolleyCustomMultipartRquest(activity)
        val params = HashMap<String, String>()
        appUtils.encodeString(sessionMngmnt?.userId ?: "")?.let { params["user_id"] = it }
        if (selectedPosition == 0) {
            request.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.editProfileUrl)
            // The upload file name is built from SystemClock.currentThreadTimeMillis, the time the
            // thread has run, not the wall clock.
            request.setFile("user_profile", "" + SystemClock.currentThreadTimeMillis() + ".jpeg", uri)
        } else {
            request.setMethodAndUrl(VolleyCustomMultipartRquest.POST, ApiUrls.get.uploadToGallery)
            request.setFile("user_gallery", "" + SystemClock.currentThreadTimeMillis() + ".jpeg", uri)
            params["type"] = "1"
            params["is_paid"] = "0"
            params["steps"] = selectedPosition.toString()
            // Sending the slot's existing id replaces that picture; without an id the upload fills
            // the slot as a new picture.
            imageList[selectedPosition]?.id?.let { if (it != "") params["id"] = it }
        }
        request.setServiceResultListener(this)
        request.setParams(params)
        // The slot is the request code, so the reply tells which picture it answers.
        request.executeRequest2(selectedPosition)
    }

    override fun onVolleyMultipartResult(result: String?, resultError: String?, error1: String?, error2: String?,
                                         errorCode: Int, requestCode: Int) {
        // The progress is dismissed before anything else, so an error reply does not leave it
        // showing.
        CustomProgress.get().disMissProgress()
        if (result == null) {
            CustomToasts.get().errorToastShort(activity, resultError)
            return
        }
        try {
            // Multipart replies are Base64-encoded JSON.
            val json = JSONObject(String(Base64.decode(result, Base64.DEFAULT), Charsets.UTF_8))
            if (json.optInt("status") != 1) {
                CustomToasts.get().errorToastShort(activity, json.optString("message"))
                return
            }
            val data = json.getJSONObject("data")
            // Code 0 is the profile picture, which is also stored in the session.
            if (requestCode == 0) {
                sessionMngmnt?.userImage = data.optString("profile_img")
                Glide.with(this).load(data.optString("profile_img")).into(userImage)
            } else {
                imageList[requestCode] = MyImageBean(data.optString("id"), data.optString("file"), requestCode.toString())
                // Slot 1 maps to image1, slot 2 to image2, and any other slot to image3.
                val view = when (requestCode) { 1 -> image1; 2 -> image2; else -> image3 }
                Glide.with(this).load(data.optString("file")).into(view as RoundRectCornerImageView)
                // The profile view redraws its slots from this map.
                EventBus.getDefault().postSticky(ImagesEvent(HashMap(imageList)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* ------------------------------------ replies ------------------------------------ */

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            // Only the "New" endpoints (edit profile, send and resend code) answer in Base64.
            val text = if (requestCode == codeSubmit || requestCode == codeSendOtp || requestCode == codeReSendOtp)
                String(Base64.decode(resultResponse, Base64.DEFAULT), Charsets.UTF_8) else resultResponse
            val json = JSONObject(text)
            if (json.optInt("status") != 1) {
                CustomToasts.get().errorToastShort(activity, json.optString("message"))
                return
            }
            when (requestCode) {
                codeSubmit -> {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        // Profile percentage, verified state and email activation are updated from
                        // the reply only when it has a data object.
                        sessionMngmnt?.setProfilePercent(data.optString("profile_percentage"))
                        sessionMngmnt?.setIsVerified(data.optString("is_verified"))
                        sessionMngmnt?.setIsEmailVerified(data.optString("activated"))
                    }
                    sessionMngmnt?.setAliasName(alias.text.toString().trim())
                    CustomToasts.get().successToastShort(activity, json.optString("message"))
                    appUtils.hideKeyBoard(activity)
                    // Back to a freshly loaded view of the saved profile.
                    (activity as MyProfileActivity).changeFragment(true)
                }
                codeSendOtp -> {
                    CustomToasts.get().successToastShort(activity, getString(R.string.verification_code_send_to_mobile_no))
                    // The dialog opens only after the server confirms the send, and it starts the
                    // countdown itself.
                    showOtpDialog()
                }
                codeReSendOtp -> {
                    CustomToasts.get().successToastShort(activity, json.optString("message"))
                    // A resend restarts the 30-second countdown in the open dialog.
                    startOtpTimer()
                }
                codeVerifyOtp -> {
                    // The verified number becomes the saved one, so sendOtp now refuses to send a
                    // code to it again.
                    savedMobile = otpMobile
                    savedCountryCode = otpCountryCode
                    sessionMngmnt?.setMobile(otpMobile)
                    otpDialog?.dismiss()
                    CustomToasts.get().successToastShort(activity, getString(R.string.verified_successfully))
                }
                codeVerifyLink -> CustomToasts.get().successToastShort(activity, json.optString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        // Failed requests are only logged; the user gets no message.
        Log.d("EditProfileFragment", "request $requestCode failed: $errorCode")
    }

    override fun onDestroyView() {
        // The countdown and the code dialog belong to this view, so both end with it before
        // EventBus stops delivering events here.
        otpTimer?.cancel()
        otpDialog?.dismiss()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
