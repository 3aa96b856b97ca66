/*
 * Shows the signed-in user's profile, first from values in the session store and then from a
 * profile-detail request whose Base64-encoded JSON reply arrives in onResult and redraws every
 * field, the verification state and up to three gallery slot images. Gallery entries live in
 * imageList keyed by slot 1 to 3; setImages draws them and rebuilds profileArray, the ordered list
 * of main image plus filled slots that callActivity hands to the gallery screen with an index into
 * it. The email line doubles as a verification prompt: when unverified, a tap opens a confirm
 * dialog that posts a resend request, whose reply comes back through the same onResult under a
 * second request code. While started, the fragment listens on EventBus for sticky image-list and
 * gallery-count events and removes each one once handled.
 */
package com.dortevik.me.myProfile

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.home.userDetails.ProfileImageBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.userGallery.GalleryActivity
import com.dortevik.userGallery.images.ImagesFragment
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.views.CustomTextView
import com.dortevik.views.RoundRectCornerImageView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class ViewProfileFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener {
    /**
     * Index 0 is always the main profile image; the following entries are only the filled gallery
     * slots, in slot order, so positions here do not match slot numbers when a slot is empty.
     */
    private var profileArray: ArrayList<ProfileImageBean>? = null
    /**
     * Request codes passed to executeRequest and matched in onResult to tell the profile-detail
     * reply from the resend-verification reply.
     */
    private val codeProfileDetails = 1
    private val codeVerificationLink = 2

    /**
     * Decoded JSON text of the last profile reply with status 1, returned by getResponse; stays
     * empty until such a reply has been parsed.
     */
    private var resultResponse = ""

    /**
     * Gallery images keyed by slot number 1 to 3 taken from each entry's "steps" value; a later
     * entry with the same slot replaces an earlier one, and an ImagesEvent replaces the whole map.
     */
    private var imageList: HashMap<Int, MyImageBean> = HashMap()

    /**
     * Raw ids and free-text values from the last profile reply, kept apart from the combined text
     * shown in the hobbies and education views.
     */
    private var hobbiesIdsValue: String = ""
    private var hobbiesOtherValue: String = ""
    private var educationIdValue: String = ""
    private var educationOtherValue: String = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        ClickGuard.guard(requireView().findViewById<RoundRectCornerImageView>(R.id.userImage),
                requireView().findViewById<RoundRectCornerImageView>(R.id.image1),
                requireView().findViewById<RoundRectCornerImageView>(R.id.image2),
                requireView().findViewById<RoundRectCornerImageView>(R.id.image3))
    }


    private fun initUI() {
        profileArray = ArrayList()

        // Opens the gallery screen as a whole, with no slot chosen, unlike the image taps below
        // which pass a position.
        requireView().findViewById<RelativeLayout>(R.id.gallery).setOnClickListener {
                val intent = Intent(activity, GalleryActivity::class.java)
                intent.putExtra("", "")
                startActivity(intent)
        }

        // The main image always opens the viewer at index 0, because profileArray is seeded with
        // it below before any reply arrives.
        requireView().findViewById<RoundRectCornerImageView>(R.id.userImage).setOnClickListener {
            callActivity(0)
        }

        requireView().findViewById<RoundRectCornerImageView>(R.id.image1).setOnClickListener {
            // A tap on an empty slot does nothing, so callActivity only ever gets slots that have
            // an entry in imageList.
            if (imageList[1] != null)
                callActivity(1)
        }
        requireView().findViewById<RoundRectCornerImageView>(R.id.image2).setOnClickListener {
            if (imageList[2] != null)
                callActivity(2)
        }
        requireView().findViewById<RoundRectCornerImageView>(R.id.image3).setOnClickListener {
            if (imageList[3] != null)
                callActivity(3)
        }

        // Seeds profileArray with the session image at index 0; setImages later trims the list
        // back to this single entry and never removes it.
        val profileImageBean = ProfileImageBean()
        profileImageBean.setmProfileUrl(sessionMngmnt?.getUserImage())
        profileArray!!.add(0, profileImageBean)

        // Shows the stored image at once; parseUserDetailForAboutMe later loads the server's
        // profile_image into the same view.
        activity?.let {
            Glide.with(it)
                .load(sessionMngmnt?.getUserImage())
                .into(requireView().findViewById<RoundRectCornerImageView>(R.id.userImage))
        }

        requireView().findViewById<CustomTextView>(R.id.name)?.text = sessionMngmnt?.getUserName()
        requireView().findViewById<CustomTextView>(R.id.email).text = sessionMngmnt?.getEmail()
        requireView().findViewById<CustomTextView>(R.id.mobile).text = sessionMngmnt?.getMobile()
        requireView().findViewById<CustomTextView>(R.id.gender).text = sessionMngmnt?.getKeyUserGender()
        // Periods are stripped from the formatted birthday before title-casing, the same treatment
        // the server birthdate gets later.
        val formattedDate = appUtils.getFormattedDateForProfile(sessionMngmnt?.getKeyUserBirthday())
        requireView().findViewById<CustomTextView>(R.id.birthdate).text = AppUtils().toTitleCase(formattedDate.replace(".",""))

        // The email icon is first set from the stored verification flag; it is set again after the
        // server reply updates that flag.
        checkEmailVerification()
        // Must run after the views above are filled, since the reply overwrites them and a failed
        // or offline request leaves these session values on screen.
        getProfileDetail()
    }

    private fun callActivity(position: Int) {
        val intent = Intent(activity, com.dortevik.chat.gallery.GalleryActivity::class.java)
        // Example: slot 1 empty, slots 2 and 3 filled, slot 3 tapped gives 1 plus one filled slot
        // below 3, so index 2, which is slot 3's entry in the list [main, slot 2, slot 3].
        intent.putExtra("position", if (position == 0) 0 else 1 + (1 until position).count { !imageList[it]?.getUrl().isNullOrEmpty() })
        intent.putExtra("isFromUserProfile",true )
        intent.putExtra("receiverName","" )
        intent.putExtra("profileList",profileArray )
        // position is the slot number that was tapped, 0 for the main image. profileArray only
        // holds filled slots, in order 0, 1, 2, 3, so the slot is turned into its index there.
        activity!!.startActivity(intent)
    }


    private fun getProfileDetail() {
        // When offline, no request is sent and only a toast is shown.
        if (getNetworkStatus()?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.profileDetail)
            request.setServiceResultListener(this)
            val param = HashMap<String, String>()
            // An unknown user id is sent as an empty string rather than leaving the parameter out.
            param["user_id"] = sessionMngmnt?.getUserId() ?: ""
            request.setParams(param)
            request.executeRequest(codeProfileDetails, true);
        } else {
            Log.d("NOINTERNETCONNECTION", "ViewProfileFragment");
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet));
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {

        if (requestCode == codeProfileDetails) {
            // The profile reply can arrive after the fragment has left its activity; it is dropped
            // then, since parsing looks up views through requireView.
            if (activity != null && isAdded) {
                // Only the profile-detail body is Base64-decoded to UTF-8 text; the verification
                // reply is read as plain JSON.
                val data: ByteArray = Base64.decode(resultResponse, Base64.DEFAULT)
                val text = String(data, Charsets.UTF_8);
                parseUserDetailForAboutMe(text)
            }
        } else if (requestCode == codeVerificationLink) {
            handleVerificationCode(resultResponse)
        }
    }

    private fun handleVerificationCode(resultResponse: String?) {
        try {
            // Only the server's message is shown; a body that is not JSON is logged and no toast
            // appears.
            val jsonObject = JSONObject(resultResponse)
            CustomToasts.get().successToastShort(activity, jsonObject.optString("message"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun parseUserDetailForAboutMe(resultResponse: String?) {
        try {
            val jsonObject = JSONObject(resultResponse)

            // Any status other than 1 shows the server message as a warning and leaves the screen
            // as it was.
            if (jsonObject.optInt("status")==1) {
                val jsonObj: JSONObject? = jsonObject.optJSONObject("data")

                activity?.let {

                    Glide.with(it)
                        .load(jsonObj?.optString("profile_image"))
                        .into(requireView().findViewById<RoundRectCornerImageView>(R.id.userImage))
                }

                val aliasName: String = jsonObj?.optString("alias_name") ?: ""
                val name: String = jsonObj?.optString("full_name") ?: ""

                // The name view gets alias_name and the alias view gets full_name.
                requireView().findViewById<CustomTextView>(R.id.name)?.text = aliasName
                requireView().findViewById<CustomTextView>(R.id.alias)?.text = name
                requireView().findViewById<CustomTextView>(R.id.email).text = jsonObj?.optString("email") ?: ""

                val country_code: String? = jsonObj?.optString("country_code")
                val countainsPlus: Boolean = country_code?.contains("+") ?: false

                // A "+" is added only when the country code lacks one: "91" with phone "5551234"
                // shows "+91-5551234", and "+91" shows the same.
                if (countainsPlus) {
                    requireView().findViewById<CustomTextView>(R.id.mobile).text =
                        jsonObj?.optString("country_code") + "-" + jsonObj?.optString("phone")
                } else {
                    requireView().findViewById<CustomTextView>(R.id.mobile).text =
                        "+" + jsonObj?.optString("country_code") + "-" + jsonObj?.optString("phone")
                }

                // The session keeps the bare phone number without the country code.
                sessionMngmnt?.setMobile(jsonObj?.optString("phone"))
                val tags: String? = jsonObj?.optString("tags")
                // Blank tags hide the tags card; otherwise manageTags decides visibility after
                // dropping empty entries.
                if (tags != null && tags.trim().isNotEmpty()) {
                    manageTags(tags)
                } else {
                    requireView().findViewById<CardView>(R.id.mTagsLyt).visibility = View.GONE
                }

                val aboutMe: String? = jsonObj?.optString("about_me")

                if (aboutMe != null && aboutMe.trim().isNotEmpty()) {
                    try {
                        // about_me is URL-decoded for display; if decoding throws, the raw text is
                        // shown instead.
                        val encodedString = URLDecoder.decode(aboutMe, "UTF-8")
                        requireView().findViewById<CustomTextView>(R.id.aboutMe)?.text = encodedString
                    } catch (t:Exception){
                        requireView().findViewById<CustomTextView>(R.id.aboutMe)?.text = aboutMe
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.aboutMeLayout)?.visibility = View.GONE
                }

                val gender_name: String = jsonObj?.optString("gender_name") ?: ""
                val country_name: String = jsonObj?.optString("country_name") ?: ""
                val relationship: String = jsonObj?.optString("relationship") ?: ""
                val strBirth: String? = jsonObj?.optString("birthdate")
                val interested_gender_name: String = jsonObj?.optString("interested_gender_name") ?: ""
                val height_feet: String? = jsonObj?.optString("height_feet")

                val body_type_name: String = jsonObj?.optString("body_type_name") ?: ""
                val hair_color_name: String = jsonObj?.optString("hair_color_name") ?: ""
                val eye_color_name: String = jsonObj?.optString("eye_color_name") ?: ""
                val ethnticity_name: String = jsonObj?.optString("ethnicity_name") ?: ""
                val children_count: String = jsonObj?.optString("children_count") ?: "0"
                val smoking_type_name: String = jsonObj?.optString("smoking_type_name") ?: ""
                val drinking_type_name: String = jsonObj?.optString("drinking_type_name") ?: ""
                val strFormattedDate = appUtils.getFormattedDateForProfile(strBirth)
                val spokenLanguagesString: String = jsonObj?.optString("spoken_language") ?: ""
                val hobbies: String = jsonObj?.optString("hobbies") ?: ""
                val hobbies_final = hobbies.replace(",", ", ")
                val hobby_ids: String = jsonObj?.optString("hobby_ids") ?: ""
                val hobbies_text: String = jsonObj?.optString("hobbies_text") ?: ""
                val education: String = jsonObj?.optString("education") ?: ""
                val education_id: String = jsonObj?.optString("education_id") ?: ""
                val education_text: String = jsonObj?.optString("education_text") ?: ""
                val is_verified: String = jsonObj?.optString("is_verified") ?: "0"
                val isEmailVerified: String = jsonObj?.optString("activated") ?: "0"

                // The session flags are stored before checkEmailVerification, which reads the
                // email flag back from the session to pick the icon and click behaviour.
                sessionMngmnt?.setIsVerified(is_verified)
                sessionMngmnt?.setIsEmailVerified(isEmailVerified)
                checkEmailVerification()

                hobbiesIdsValue = hobby_ids
                hobbiesOtherValue = hobbies_text
                educationIdValue = education_id
                educationOtherValue = education_text

                // Chosen values and free text are joined with ", ": hobbies "a,b" with text "c"
                // shows "a, b, c"; with no chosen values only the free text is shown, which may be
                // empty. Education follows the same rule.
                if ( hobbies_final != "") {
                    if (hobbies_text != "") {
                        requireView().findViewById<CustomTextView>(R.id.hobbies).text =  hobbies_final + ", " + hobbies_text
                    }
                    else {
                        requireView().findViewById<CustomTextView>(R.id.hobbies).text =  hobbies_final
                    }
                }
                else{
                    requireView().findViewById<CustomTextView>(R.id.hobbies).text = hobbies_text
                }
                if (education != "") {
                    if (education_text != "") {
                        requireView().findViewById<CustomTextView>(R.id.education).text = education + ", " + education_text
                    }
                    else {
                        requireView().findViewById<CustomTextView>(R.id.education).text = education
                    }
                }
                else{
                    requireView().findViewById<CustomTextView>(R.id.education).text = education_text
                }

                requireView().findViewById<CustomTextView>(R.id.gender).text = gender_name
                requireView().findViewById<CustomTextView>(R.id.country).append(country_name)
                requireView().findViewById<CustomTextView>(R.id.birthdate).text =
                    AppUtils().toTitleCase(strFormattedDate.replace(".",""))
                requireView().findViewById<CustomTextView>(R.id.relationShip).text = relationship

                // Height is written only when feet is not "0"; feet "5" and inch "7" show as 5'
                // 7", otherwise the view keeps its layout text.
                if (height_feet != "0") {
                    requireView().findViewById<CustomTextView>(R.id.height).text =
                        (jsonObj?.optString("height_feet") ?: "") + "' " + (jsonObj?.optString("height_inch") ?: "") + "\""
                }

                requireView().findViewById<CustomTextView>(R.id.bodyType).text = body_type_name
                requireView().findViewById<CustomTextView>(R.id.eyeColor).text = eye_color_name
                requireView().findViewById<CustomTextView>(R.id.hairColor).text = hair_color_name
                requireView().findViewById<CustomTextView>(R.id.ethnicity).text = ethnticity_name
                requireView().findViewById<CustomTextView>(R.id.children).text = children_count
                requireView().findViewById<CustomTextView>(R.id.smoking).text = smoking_type_name
                requireView().findViewById<CustomTextView>(R.id.drinking).text = drinking_type_name
                requireView().findViewById<CustomTextView>(R.id.languageSpoken).text = spokenLanguagesString.replace(",", ", ")
                requireView().findViewById<CustomTextView>(R.id.lookingFor).text = interested_gender_name

                // A missing gallery array or data object throws here and is caught below, so the
                // images, stored response and edit enabling that follow are skipped.
                val galleryArray: JSONArray = jsonObj!!.optJSONArray("gallery")

                for (j in 0 until galleryArray.length()) {
                    val galleryObject = galleryArray.optJSONObject(j)

                    // Entries without a slot value are skipped; a slot that is not an integer
                    // makes toInt throw, which ends parsing at the outer catch.
                    if (!galleryObject.optString("steps").equals("") && galleryObject.optString("steps") != null) {
                        imageList[galleryObject.optString("steps")
                            .toInt()] =MyImageBean(galleryObject.optString("id"), galleryObject.optString("file"),
                                                    galleryObject.optString("steps"))
                    }
                }

                requireView().findViewById<CustomTextView>(R.id.galleryCount).text = jsonObj?.optString("gallery_count") ?: ""

                // Draws the slot images and rebuilds profileArray from the map filled above.
                setImages()
                // The text is stored only after every field has been filled, so getResponse
                // returns either empty text or a fully parsed reply.
                this.resultResponse = resultResponse!!
                // The host activity is cast to MyProfileActivity; in any other host the cast
                // throws and the outer catch swallows it, so editing is not enabled.
                val editProfileFragment:MyProfileActivity = activity as MyProfileActivity

                editProfileFragment.enableEditText()

            }else {
                CustomToasts.get().warningToastShort(activity, jsonObject.optString("message"))
            }
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    private fun checkEmailVerification() {
        // Verified shows the verified icon and clears any earlier click listener; otherwise a tap
        // on the email asks whether to resend the verification link.
        if (sessionMngmnt?.getIsEmailVerified() == "1") {
            requireView().findViewById<CustomTextView>(R.id.email).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.email_verified, 0, 0, 0)
            requireView().findViewById<CustomTextView>(R.id.email).setOnClickListener(null)

        } else {
            requireView().findViewById<CustomTextView>(R.id.email).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.unverified, 0, 0, 0)
            requireView().findViewById<CustomTextView>(R.id.email).setOnClickListener {

                reSendVerificationCode()
            }

        }
    }

    private fun reSendVerificationCode() {
        try {

            // activity!! throws when the fragment is detached; that exception is caught below and
            // no dialog appears.
            val alertDialog = AlertDialog.Builder(activity!!)
            alertDialog.setTitle(getString(R.string.email_verification))
            alertDialog.setMessage(getString(R.string.resend_verification_link))

            alertDialog.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

            alertDialog.setPositiveButton(getString(R.string.yes)
            ) { dialog, _ ->
                sendVerificationCodeApi()
                dialog.dismiss()
            }
            alertDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun sendVerificationCodeApi() {
        // Same online check and user_id parameter as getProfileDetail, but tagged with
        // codeVerificationLink so the reply goes to handleVerificationCode.
        if (getNetworkStatus()?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.resendVerificationLink)
            request.setServiceResultListener(this)
            val param = HashMap<String, String>()
            param["user_id"] = sessionMngmnt?.getUserId() ?: ""
            request.setParams(param)
            request.executeRequest(codeVerificationLink, true);
        } else {
            Log.d("NOINTERNETCONNECTION", "ViewProfileFragment2");
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet));
        }

    }

    private fun setImages() {

     // Each entry's own steps string picks its view; slots absent from the map keep whatever image
     // the view already shows.
     for(item in imageList.values) {
         if(item.getSteps().equals("1")) {
             activity?.let {
                 Glide.with(it)
                     .load(item.getUrl())
                     .into(requireView().findViewById<RoundRectCornerImageView>(R.id.image1))
             }
         } else if(item.getSteps().equals("2")) {
             activity?.let {
                 Glide.with(it)
                     .load(item.getUrl())
                     .into(requireView().findViewById<RoundRectCornerImageView>(R.id.image2))
             }
         } else if(item.getSteps().equals("3")) {
             activity?.let {
                 Glide.with(it)
                     .load(item.getUrl())
                     .into(requireView().findViewById<RoundRectCornerImageView>(R.id.image3))
             }
         }
     }
        val firstImage = ProfileImageBean()
        val secondImage = ProfileImageBean()
        val thirdImage = ProfileImageBean()
        firstImage.setmProfileUrl(imageList[1]?.getUrl())
        secondImage.setmProfileUrl(imageList[2]?.getUrl())
        thirdImage.setmProfileUrl(imageList[3]?.getUrl())
        // Trims profileArray back to the main image alone, so calling setImages again after a new
        // event does not add duplicates.
        profileArray?.let { while (it.size > 1) it.removeAt(it.size - 1) }

     // Filled slots are appended in order 1, 2, 3 and empty ones skipped, which is the ordering
     // callActivity counts on when turning a slot into an index.
     if(firstImage.getmProfileUrl()!=null && !firstImage.getmProfileUrl().equals("")) {
         profileArray?.add(firstImage)
     }

        if(secondImage.getmProfileUrl()!=null && !secondImage.getmProfileUrl().equals("")) {
            profileArray?.add(secondImage)
        }

        if(thirdImage.getmProfileUrl()!=null && !thirdImage.getmProfileUrl().equals("")) {
            profileArray?.add(thirdImage)
        }
    }

    private fun manageTags(tags: String) {
        // Example: "a,,b," splits to ["a", "", "b", ""]; the trailing empty entry is dropped first
        // and removeAll then drops the remaining empty one, leaving ["a", "b"].
        val arrayLanguage: List<String> = tags.split(",")
        val list: MutableList<String?> = ArrayList()

        list.addAll(arrayLanguage)
        if (list[list.lastIndex] == "") {
            list.removeAt(list.lastIndex)
        }
        list.removeAll(listOf(null, ""))

        // If nothing is left after the empty entries are removed, the card is hidden even though
        // the raw string was not blank.
        if (list.isNotEmpty()) {
            requireView().findViewById<CardView>(R.id.mTagsLyt).visibility = View.VISIBLE
            requireView().findViewById<TagFlowLayout>(R.id.language_tagFlowlayout).adapter = object : TagAdapter<String?>(list) {
                override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                    // Each tag inflates its own item view from grey_tag_item without attaching it;
                    // the flow layout adds it.
                    val tv: View? = LayoutInflater.from(activity).inflate(R.layout.grey_tag_item, requireView().findViewById(R.id.language_tagFlowlayout), false)
                    tv?.findViewById<TextView>(R.id.language_textView)?.text = s
                    return tv!!
                }
            }
        } else {
            requireView().findViewById<CardView>(R.id.mTagsLyt).visibility = View.GONE
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

    /**
     * Returns the raw decoded JSON text of the last profile reply with status 1, or an empty
     * string before one has arrived.
     */
    fun getResponse():String
    {
        return resultResponse
    }



    override fun onStart() {
        super.onStart()
        // Registering in onStart lets the sticky subscribers below receive the latest posted
        // events at once, including ones posted while the fragment was stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop stops events from arriving after the fragment has
        // stopped.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(imageList: ImagesEvent) {
        // The event's map replaces imageList entirely, so slots it lacks are treated as empty by
        // the image taps and by setImages.
        this.imageList = imageList.getImageList()
        setImages()
        // Removing the sticky event means it is handled once and is not delivered again on the
        // next registration.
        EventBus.getDefault().removeStickyEvent(ImagesEvent::class.java)

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onGalleryCountEvent(updateGalleryCount: UpdateGalleryCount) {

            // The count view is set straight from the event, overriding the gallery_count value
            // from the profile reply.
            requireView().findViewById<CustomTextView>(R.id.galleryCount).text = updateGalleryCount.getGalleryCount().toString()
           EventBus.getDefault().removeStickyEvent(UpdateGalleryCount::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for request codes 5 and 55 are passed on to the ImagesFragment in
        // profileContainer; the cast throws if that container holds any other fragment or none.
        if(requestCode == 5 || requestCode == 55) {
            val fragment: ImagesFragment = activity?.supportFragmentManager?.findFragmentById(R.id.profileContainer) as ImagesFragment
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

}
