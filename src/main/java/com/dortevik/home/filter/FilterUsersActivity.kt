/*
 * Lets the user edit one of three shared filter beans held in HomeFragment.filterBeans, chosen by
 * the "from" extra (0, 1 or 3), and then posts sticky EventBus events so the matching home list
 * reloads. setData binds filterBean to that bean and, if it already filters, setValues paints its
 * stored choices onto the screen. From then on every tap, dialog, switch and seekbar change writes
 * straight into that same bean object. The attribute dialogs depend on userFeatureDataBean, which
 * is set only by onMessageEvent, and areValuesNull keeps them closed until it has arrived. Reset
 * clears the bean, and Apply recomputes shouldFilter; both post their events and finish.
 */
package com.dortevik.home.filter

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.shawnlin.numberpicker.NumberPicker
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.HomeFragment
import com.dortevik.home.HomeVipEvent
import com.dortevik.home.nearBy.NearByEvent
import com.dortevik.home.newbie.NewbieEvent
import com.dortevik.home.onlineUsers.OnlineEvent
import com.dortevik.home.selectLocation.PopularCityBean
import com.dortevik.home.selectLocation.SelectLocationActivity
import com.dortevik.logInSignUp.LanguagesSpokenAdapter
import com.dortevik.network.userAttributes.BodyTypeBean
import com.dortevik.network.userAttributes.CountriesBean
import com.dortevik.network.userAttributes.DrinkingTypeBean
import com.dortevik.network.userAttributes.EthnicityTypeBean
import com.dortevik.network.userAttributes.GenderTypeBean
import com.dortevik.network.userAttributes.LanguagesBean
import com.dortevik.network.userAttributes.SmokingTypeBean
import com.dortevik.network.userAttributes.UserAttributesData
import com.dortevik.network.userAttributes.UserFeatureDataBean
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import com.transitionseverywhere.TransitionManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the age seekbar's listener through valueChanged, and is subscribed to EventBus only
 * between onStart and onStop.
 */
class FilterUsersActivity : SocketBaseActivity(), OnRangeSeekbarChangeListener {


    /**
     * Screen selector copied from the extras. Only 0, 1 and 3 pick a bean and an event; any other
     * value leaves filterBean null, so every filterBean?. write below does nothing.
     */
    private var from = 0
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {

    }

    /**
     * Holds the same object that is stored in HomeFragment.filterBeans, assigned by reference in
     * setData, so every setter here changes the state the home lists read.
     */
    private var filterBean: FilterBean? = null

    /**
     * Label views are kept in the order of the value they stand for (0, 1, 2), because the list
     * position is what gets stored in lookingFor.
     */
    private val lookingForViewList = ArrayList<CustomTextView>()
    private val interestedInViewList = ArrayList<CustomTextView>()
    /**
     * Positions 0 to 4 line up with the lastOnline strings "", "3", "24", "72" and "168" used by
     * setLastLogin and handleLastLogin.
     */
    private val lastLoginViewList = ArrayList<CustomTextView>()
    /**
     * Request code passed to SelectLocationActivity; onActivityResult reads only resultCode and
     * the data, not this code.
     */
    private val REQUEST_CODE = 986
    /**
     * Holds the VIP state the bean had when the screen opened, so Apply still posts HomeVipEvent
     * after the switch has been turned off.
     */
    private var wasFilteringVip = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_users)
        // Must run after setContentView, because initUI looks up every view by id.
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.FILTER_SCREEN, "")

    }

    private fun initUI() {
        lookingForViewList.add(findViewById(R.id.lookingforAll))
        lookingForViewList.add(findViewById(R.id.lookingMale))
        lookingForViewList.add(findViewById(R.id.lookingFemale))

        // Index 0 only fills the slot so positions match the interested-in values; loops start at 1
        interestedInViewList.add(findViewById(R.id.lookingforAll))
        interestedInViewList.add(findViewById(R.id.interestedInMale))
        interestedInViewList.add(findViewById(R.id.interestedInFemale))

        lastLoginViewList.add(findViewById(R.id.lastLoginAll))
        lastLoginViewList.add(findViewById(R.id.lastLogin3h))
        lastLoginViewList.add(findViewById(R.id.lastLogin1d))
        lastLoginViewList.add(findViewById(R.id.lastLogin3d))
        lastLoginViewList.add(findViewById(R.id.lastLogin7d))

        // The listener is attached before setData runs, which is why restoring saved ages goes
        // through setValues(seekbar, ...), where it is detached first.
        findViewById<CrystalRangeSeekbar>(R.id.ageRange)
                .setOnRangeSeekbarChangeListener(this)

        // With no extras, from stays 0 but setData never runs, so filterBean stays null and taps
        // only change label colours.
        if (intent.extras != null) {
            from = intent.extras!!.getInt("from")
            setData(intent.extras!!.getInt("from"))


        }
        // Until a UserFeatureDataBean reaches onMessageEvent, areValuesNull reports the lists as
        // missing and calls getData again.
        data = UserAttributesData()

        data?.getData(this)


        // Leaving by back does not undo anything: edits already written into the shared bean stay
        // there.
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // Reset clears the bean for the current tab and posts that tab's event. Sticky posting
        // keeps the last event, so a subscriber that registers later still receives it.
        findViewById<CustomTextView>(R.id.reset).setOnClickListener {
            when (from) {
                0 -> {
                    HomeFragment.filterBeans.nearByFilterBean.clear()
                    EventBus.getDefault().postSticky(NearByEvent())
                }
                1 -> {
                    HomeFragment.filterBeans.onlineFilterBean.clear()
                    EventBus.getDefault().postSticky(OnlineEvent())
                }
                3 -> {
                    HomeFragment.filterBeans.newbieFilterBean.clear()
                    EventBus.getDefault().postSticky(NewbieEvent())
                }

            }
            // Posted for every value of from, including values that have no branch above.
            EventBus.getDefault().postSticky(HomeVipEvent(from))
            finish()
        }



        // Despite their names, these two calls only attach click handlers to the label rows;
        // neither shows a dialog.
        interestedInDialog()

        lastLoginDialog()

        // The pick comes back in onActivityResult as a PopularCityBean under the key locationData.
        findViewById<RelativeLayout>(R.id.location).setOnClickListener {
            startActivityForResult(Intent(this, SelectLocationActivity::class.java), REQUEST_CODE)
        }

        // A tap on any attribute row is dropped while the attribute lists are missing.
        findViewById<RelativeLayout>(R.id.languageSpoken).setOnClickListener {
            if (!areValuesNull())
                showLanguagesSpokenDialog()
        }
        findViewById<RelativeLayout>(R.id.bodyType).setOnClickListener {
            if (!areValuesNull())
                bodyTypeDialog()
        }
        findViewById<RelativeLayout>(R.id.nationality).setOnClickListener {
            if (!areValuesNull())
                nationalityDialog()
        }
        findViewById<RelativeLayout>(R.id.ethnicity).setOnClickListener {
            if (!areValuesNull())
                ethnicityDialog()
        }
        findViewById<RelativeLayout>(R.id.smoker).setOnClickListener {
            if (!areValuesNull())
                smokerDialog()
        }

        findViewById<RelativeLayout>(R.id.drinker).setOnClickListener {
            if (!areValuesNull())
                drinkerDialog()
        }
        findViewById<RelativeLayout>(R.id.height).setOnClickListener {
            if (!areValuesNull())
                heightPickerDialog()
        }
        findViewById<RelativeLayout>(R.id.children).setOnClickListener {
            if (!areValuesNull())
                childrenDialog()
        }
        // Switch state is stored in the bean as the strings "1" and "0", not as booleans.
        findViewById<SwitchCompat>(R.id.verifiedAndPremiumSwitch).setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                filterBean?.verifiedAndPremium = "1"
            } else
                filterBean?.verifiedAndPremium = "0"

        }
        // Turning VIP filtering on hides the verified-and-premium row and sets starText to "1".
        // Turning it off shows the row again and sets starText back to null. The delayed
        // transition animates the row appearing or disappearing.
        findViewById<SwitchCompat>(R.id.filterVip)
                .setOnCheckedChangeListener { _, isChecked ->
                    TransitionManager.beginDelayedTransition(findViewById(R.id.filterLayout))

                    if (isChecked) {
                        findViewById<RelativeLayout>(R.id.verifiedAndPremiumLayout).visibility = View.GONE
                        filterBean?.filterVip = "1"
                        filterBean?.isStarText = "1"
                    } else {
                        findViewById<RelativeLayout>(R.id.verifiedAndPremiumLayout).visibility = View.VISIBLE
                        filterBean?.filterVip = "0"
                        filterBean?.isStarText = null
                    }
                }
        // Recomputes shouldFilter from the bean's own fields, then forces it true when filterVip
        // is "1", so VIP filtering alone is enough to mark the bean as filtering.
        findViewById<CustomTextView>(R.id.applyButton).setOnClickListener {

            filterBean?.shouldFilter = filterBean?.shouldFilter()
            if (filterBean?.shouldFilter == false)
                if (filterBean?.filterVip == "1") {
                    filterBean?.shouldFilter = true
                }
            // When offline, nothing is posted and the screen stays open, but the bean edits made
            // so far are already kept.
            if (networkStatus != null && networkStatus!!.isOnline(this)) {

                // With VIP on, HomeVipEvent is posted first and then the tab's event. With VIP
                // off, HomeVipEvent is posted only if VIP was on when the screen opened.
                if (filterBean?.filterVip == "1") {
                    EventBus.getDefault().postSticky(HomeVipEvent(from))
                    when (from) {
                        0 -> EventBus.getDefault().postSticky(NearByEvent())
                        1 -> EventBus.getDefault().postSticky(OnlineEvent())
                        3 -> EventBus.getDefault().postSticky(NewbieEvent())
                    }

                } else {
                    if (wasFilteringVip) {
                        EventBus.getDefault().postSticky(HomeVipEvent(from))
                    }
                    when (from) {
                        0 -> EventBus.getDefault().postSticky(NearByEvent())
                        1 -> EventBus.getDefault().postSticky(OnlineEvent())
                        3 -> EventBus.getDefault().postSticky(NewbieEvent())
                    }
                }

                finish()
            } else {
                Log.d("NOINTERNETCONNECTION", "FilterActivity")
                CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
            }
        }
        // Runs after the listeners are attached. If this flips the switch, the filterVip listener
        // runs and updates the row and the bean; if setValues already checked it, there is no
        // change and nothing fires.
        if (filterBean?.filterVip == "1") findViewById<SwitchCompat>(R.id.filterVip).isChecked = true
        else findViewById<SwitchCompat>(R.id.filterVip).isChecked = false

    }

    /**
     * Binds filterBean to the tab's shared bean and repaints the views only when shouldFilter
     * reports active filters; otherwise the layout's defaults stay. A null bean reaches the throw,
     * and the catch below only logs it.
     */
    private fun setData(from: Int) {
        try {
            when (from) {
                0 -> {
                    filterBean = HomeFragment.filterBeans.nearByFilterBean
                    if (filterBean?.shouldFilter() ?: throw NullPointerException())
                        setValues(HomeFragment.filterBeans.nearByFilterBean)
                }
                1 -> {
                    filterBean = HomeFragment.filterBeans.onlineFilterBean
                    if (filterBean?.shouldFilter() ?: throw NullPointerException())
                        setValues(HomeFragment.filterBeans.onlineFilterBean)
                }
                3 -> {
                    filterBean = HomeFragment.filterBeans.newbieFilterBean
                    if (filterBean?.shouldFilter() ?: throw NullPointerException())
                        setValues(HomeFragment.filterBeans.newbieFilterBean)
                }
            }
            wasFilteringVip = filterBean?.filterVip == "1"

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies every stored choice into the views. It runs from onCreate before the switch listeners
     * exist, so setting isChecked here writes nothing back into the bean.
     */
    private fun setValues(filterBean: FilterBean?) {

        setLookingFor(filterBean?.lookingFor)

        setInterestedIn(filterBean?.interestedIn)

        setLastLogin(filterBean?.lastOnline)

        findViewById<CustomTextView>(R.id.ageText).text = filterBean?.ageText

        // Age thumbs are moved only when ageFrom is set, while ageText is shown either way.
        if (filterBean?.ageFrom != null) {
            val seekbar = findViewById<CrystalRangeSeekbar>(R.id.ageRange)
            setValues(seekbar, filterBean, this)
        }
        findViewById<CustomTextView>(R.id.locationText).text = filterBean?.locationText

        findViewById<SwitchCompat>(R.id.verifiedAndPremiumSwitch).isChecked = filterBean?.verifiedAndPremium == "1"
        findViewById<SwitchCompat>(R.id.filterVip).isChecked = filterBean?.filterVip == "1"
        if (findViewById<SwitchCompat>(R.id.filterVip).isChecked)
            findViewById<RelativeLayout>(R.id.verifiedAndPremiumLayout).visibility = View.GONE
        else findViewById<RelativeLayout>(R.id.verifiedAndPremiumLayout).visibility = View.VISIBLE

        findViewById<CustomTextView>(R.id.languageSpokenText).text = filterBean?.languagesSpokenText
        // Unless the label reads exactly "All", splits the stored comma-joined names into
        // countries, which the languages dialog uses to pre-check entries. For example, "English,
        // French" becomes ["English", " French"], and the dialog trims each item before comparing.
        if (findViewById<CustomTextView>(R.id.languageSpokenText)?.text?.equals("All") != true) countries = filterBean?.languagesSpokenText?.split(",")
        findViewById<CustomTextView>(R.id.heightFilterText).text = filterBean?.heightText
        findViewById<CustomTextView>(R.id.bodyTypeText).text = filterBean?.bodyTypeText
        findViewById<CustomTextView>(R.id.nationalityText).text = filterBean?.nationalityText
        findViewById<CustomTextView>(R.id.ethnicityText).text = filterBean?.ethnicityText
        findViewById<CustomTextView>(R.id.childrenText).text = filterBean?.childrenText
        findViewById<CustomTextView>(R.id.smokerText).text = filterBean?.smokerText
        findViewById<CustomTextView>(R.id.drinkerText).text = filterBean?.drinkerText
         // Overwrites the locationText set above with the joined city, state and country; if all
         // three are empty the label becomes "".
         setLocationText(filterBean?.locationCity, filterBean?.locationState, filterBean?.locationCountry)

        // Snapshot of the VIP state at load time, which Apply compares against.
        wasFilteringVip = filterBean?.filterVip == "1"
    }

    /**
     * Puts two spaces before the state and one before the country, skipping null or empty parts.
     * For example, ("Paris", null, "France") gives "Paris France", and (null, "CA", null) gives "
     * CA" with the leading spaces.
     */
    private fun setLocationText(city: String?, state: String?, country: String?) {
        var location = ""
        location = if (city != null && city != "")
            city
        else ""
        if (state != null && state != "") location += "  $state"
        if (country != null && country != "") location += " $country"
       findViewById<CustomTextView>(R.id.locationText)?.text =location

    }

    /**
     * Any OK result that carries data is treated as a location pick, whatever the request code.
     * The cast requires locationData to hold a PopularCityBean.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val placeBean = data.extras!!.getSerializable("locationData") as PopularCityBean
            setLocationText(placeBean.city, placeBean.state, placeBean.country)
            // Stores both the long and short forms of state and country, while setLocationText
            // shows only the long ones.
            filterBean?.locationCity = (placeBean.city)
            filterBean?.locationState = (placeBean.state)
            filterBean?.locationState_short = (placeBean.stateShort)
            filterBean?.locationCountry = (placeBean.country)
            filterBean?.locationCountry_short = (placeBean.countryShort)
        }
    }


    /**
     * Maps a stored hour string back to a label position. A null or unknown value changes no
     * colour.
     */
    private fun setLastLogin(value: String?) {

        when (value) {
            "" ->

                changeLastLoginColor(0)

            "3" ->
                changeLastLoginColor(1)

            "24" ->

                changeLastLoginColor(2)

            "72" ->
                changeLastLoginColor(3)

            "168" ->
                changeLastLoginColor(4)
        }

    }

    /**
     * Exactly one label turns yellow and all others turn black, so calling it again with another
     * index moves the highlight.
     */
    private fun changeLastLoginColor(i: Int) {
        for (index in 0 until lastLoginViewList.size) {
            if (index == i) {
                lastLoginViewList[index].setTextColor(ContextCompat.getColor(this, R.color.yellowDarkTextColor))
            } else
                lastLoginViewList[index].setTextColor(ContextCompat.getColor(this, R.color.black))
        }
    }

    /**
     * The value must be null or a numeric string, because toInt is called on it. A null value
     * matches no index, so every label turns black.
     */
    private fun setLookingFor(value: String?) {
        for (index in 0 until lookingForViewList.size) {
            if (index == value?.toInt()) {
                lookingForViewList[index].setTextColor(ContextCompat.getColor(this, R.color.yellowDarkTextColor))
            } else
                lookingForViewList[index].setTextColor(ContextCompat.getColor(this, R.color.black))
        }
    }

    /**
     * Starts at 1 because slot 0 is a filler, so an interestedIn of "0" leaves every label here
     * black.
     */
    private fun setInterestedIn(value: String?) {
        for (index in 1 until interestedInViewList.size) {
            if (index == value?.toInt()) {
                interestedInViewList[index].setTextColor(ContextCompat.getColor(this, R.color.yellowDarkTextColor))
            } else
                interestedInViewList[index].setTextColor(ContextCompat.getColor(this, R.color.black))
        }
    }

    /**
     * Both row groups read their labels from the same looking_for array, so picks 1 and 2 store
     * the same text in either group.
     */
    private fun interestedInDialog() {
        val interestedInArray = resources.getStringArray(R.array.looking_for)
        findViewById<CustomTextView>(R.id.lookingforAll).setOnClickListener { handleLookingFor(interestedInArray, 0) }
        findViewById<CustomTextView>(R.id.lookingMale).setOnClickListener { handleLookingFor(interestedInArray, 1) }
        findViewById<CustomTextView>(R.id.lookingFemale).setOnClickListener { handleLookingFor(interestedInArray, 2) }

        val lookingForNameArray = resources.getStringArray(R.array.looking_for)

        findViewById<CustomTextView>(R.id.interestedInMale).setOnClickListener { handleInterestedIn(lookingForNameArray, 1) }
        findViewById<CustomTextView>(R.id.interestedInFemale).setOnClickListener { handleInterestedIn(lookingForNameArray, 2) }

    }

    /**
     * Here from is the clicked position and shadows the screen-selector field. It becomes both the
     * stored value and the index into the label array, so that array needs at least three entries.
     */
    private fun handleLookingFor(interestedInArray: Array<String>, from: Int) {

        for (index in 0 until lookingForViewList.size) {
            if (index == from) {
                filterBean?.lookingFor = from.toString()
                filterBean?.lookingForText = interestedInArray[from]
                lookingForViewList[index].setTextColor(ContextCompat.getColor(this, R.color.yellowDarkTextColor))
            } else
                lookingForViewList[index].setTextColor(ContextCompat.getColor(this, R.color.black))
        }

    }

    /**
     * Follows the same pattern as handleLookingFor but skips slot 0. That slot is the looking-for
     * All view, and taps on it go only to handleLookingFor.
     */
    private fun handleInterestedIn(interestedInArray: Array<String>, from: Int) {

        for (index in 1 until interestedInViewList.size) {
            if (index == from) {
                filterBean?.interestedIn = from.toString()
                filterBean?.interestedInText = interestedInArray[from]

                interestedInViewList[index].setTextColor(ContextCompat.getColor(this, R.color.yellowDarkTextColor))
            } else
                interestedInViewList[index].setTextColor(ContextCompat.getColor(this, R.color.black))
        }

    }

    /**
     * Wires the five last-login labels to positions 0 to 4, so the lastOnline array needs at least
     * five entries.
     */
    private fun lastLoginDialog() {
        val lastOnlineArray = resources.getStringArray(R.array.lastOnline)
        findViewById<CustomTextView>(R.id.lastLoginAll).setOnClickListener { handleLastLogin(lastOnlineArray, 0) }
        findViewById<CustomTextView>(R.id.lastLogin3h).setOnClickListener { handleLastLogin(lastOnlineArray, 1) }
        findViewById<CustomTextView>(R.id.lastLogin1d).setOnClickListener { handleLastLogin(lastOnlineArray, 2) }
        findViewById<CustomTextView>(R.id.lastLogin3d).setOnClickListener { handleLastLogin(lastOnlineArray, 3) }
        findViewById<CustomTextView>(R.id.lastLogin7d).setOnClickListener { handleLastLogin(lastOnlineArray, 4) }

    }

    /**
     * Stores the window for the position: 0 gives "" and 1 to 4 give "3", "24", "72" and "168".
     * These match the view ids 3h, 1d (24), 3d (72) and 7d (168).
     */
    private fun handleLastLogin(lastOnlineArray: Array<String>, from: Int) {

        when (from) {
            0 ->
                filterBean?.lastOnline = ""

            1 ->
                filterBean?.lastOnline = "3"

            2 ->
                filterBean?.lastOnline = "24"

            3 ->
                filterBean?.lastOnline = "72"

            4 ->
                filterBean?.lastOnline = "168"
        }
        // The text comes from the label array while the value comes from the when above, so the
        // array order must match these positions.
        for (index in 0 until lastLoginViewList.size) {
            if (index == from) {
                filterBean?.lastOnlineText = lastOnlineArray[from]
                lastLoginViewList[index].setTextColor(ContextCompat.getColor(this, R.color.yellowDarkTextColor))
            } else
                lastLoginViewList[index].setTextColor(ContextCompat.getColor(this, R.color.black))
        }

    }

    /**
     * Language names parsed by setValues from languagesSpokenText; they are read only to pre-check
     * entries in the languages dialog.
     */
    private var countries: List<String?>? = null

    /**
     * Shows a full-screen dialog over userFeatureDataBean.languages, pre-checks the saved entries,
     * and on apply writes the ids and names back to the bean. Tapping the outer layout dismisses
     * it without saving anything.
     */
    private fun showLanguagesSpokenDialog() {


        val languagesDialog = Dialog(this)
        languagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        languagesDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        languagesDialog.window?.setGravity(Gravity.CENTER)
        languagesDialog.setContentView(R.layout.dialog_select_languages_spoken)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(languagesDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        languagesDialog.window?.attributes = lp
        val recyclerView = languagesDialog.findViewById<ListView>(R.id.languagesSpokenRecycler)
        val apply = languagesDialog.findViewById<CustomTextView>(R.id.apply)
        val title = languagesDialog.findViewById<CustomTextView>(R.id.sttl)
        languagesDialog.findViewById<RelativeLayout>(R.id.layout)
                .setOnClickListener {
                    languagesDialog.dismiss()
                }
        title.text = getString(R.string.select_languages)
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // These are the very beans stored in userFeatureDataBean, so checked flags set here stay
        // on them for later openings of the dialog. A null list throws here.
        val languagesBeans = userFeatureDataBean?.languages
                ?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.List<com.dortevik.network.userAttributes.LanguagesBean>")

        if (findViewById<CustomTextView>(R.id.languageSpokenText)?.text?.equals("All") != true && countries != null) {
            for (i in 0 until countries!!.size)
                for (j in 0 until languagesBeans.size) {
                    // Matches by trimmed name, so " French" from the split text still matches
                    // "French". The comparison is case-sensitive.
                    if (languagesBeans[j].name?.trim() == countries!![i]?.trim().toString()) languagesBeans[j].isChecked = true
                }
        }
        val languagesSpokenAdapter = userFeatureDataBean?.languages?.let { LanguagesSpokenAdapter(this, it) }
        recyclerView?.adapter = languagesSpokenAdapter
        // When the saved text is All, every entry is marked, including the selectAll row added in
        // onMessageEvent; otherwise the adapter selects entries by the saved id string.
        if (filterBean?.languagesSpokenText == getString(R.string.all))
            languagesSpokenAdapter?.setAllValues(true)
        else
            languagesSpokenAdapter?.setSelectedlanguages(filterBean?.languagesSpoken)
        apply?.setOnClickListener {
            // If nothing is picked, both fields become null and the label is blanked. If the ids
            // contain "selectAll", the bean stores "" with the text All. Otherwise the adapter's
            // id and name strings are stored as they are.
            if (languagesSpokenAdapter?.getSelectedLanguagesIds() != "") {

                if (languagesSpokenAdapter?.getSelectedLanguagesIds()?.contains("selectAll") == true) {
                    filterBean?.languagesSpoken = ""
                    filterBean?.languagesSpokenText = getString(R.string.all)
                    findViewById<CustomTextView>(R.id.languageSpokenText).text = getString(R.string.all)

                } else {
                    filterBean?.languagesSpoken = languagesSpokenAdapter?.getSelectedLanguagesIds()
                    filterBean?.languagesSpokenText = languagesSpokenAdapter?.getSelectedLanguagesNames()
                    findViewById<CustomTextView>(R.id.languageSpokenText).text = languagesSpokenAdapter?.getSelectedLanguagesNames()
                }
            } else {
                filterBean?.languagesSpoken = null
                filterBean?.languagesSpokenText = null
                findViewById<CustomTextView>(R.id.languageSpokenText).text = ""

            }

            languagesDialog.dismiss()
        }
        languagesDialog.show()

    }

    /**
     * Rows show each bean's toString(), as ArrayAdapter does. Row which indexes the same list the
     * adapter shows, so its id and name are stored. Row 0 is the All entry from onMessageEvent,
     * which has an empty id.
     */
    private fun bodyTypeDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.body_type))
            setAdapter(ArrayAdapter(this@FilterUsersActivity, R.layout.dialog_list_item, userFeatureDataBean?.bodyTypes)) { _, which ->
                filterBean?.bodyType = userFeatureDataBean?.bodyTypes?.get(which)?.id
                filterBean?.bodyTypeText = userFeatureDataBean?.bodyTypes?.get(which)?.name
                findViewById<CustomTextView>(R.id.bodyTypeText).text = userFeatureDataBean?.bodyTypes?.get(which)?.name
            }
            show()

        }
    }

    /**
     * Same pattern as bodyTypeDialog, over the countries list; row 0 stores the empty id of the
     * All entry.
     */
    private fun nationalityDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.nationality))
            setAdapter(ArrayAdapter(this@FilterUsersActivity, R.layout.dialog_list_item, userFeatureDataBean?.countries)) { _, which ->
                filterBean?.nationality = userFeatureDataBean?.countries?.get(which)?.id
                filterBean?.nationalityText = userFeatureDataBean?.countries?.get(which)?.name
                findViewById<CustomTextView>(R.id.nationalityText).text = userFeatureDataBean?.countries?.get(which)?.name
            }
            show()

        }
    }

    /**
     * Same pattern as bodyTypeDialog, over ethnicityTypes.
     */
    private fun ethnicityDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.ethnicity))
            setAdapter(ArrayAdapter(this@FilterUsersActivity, R.layout.dialog_list_item, userFeatureDataBean?.ethnicityTypes)) { _, which ->
                filterBean?.ethnicity = userFeatureDataBean?.ethnicityTypes?.get(which)?.id
                filterBean?.ethnicityText = userFeatureDataBean?.ethnicityTypes?.get(which)?.name
                findViewById<CustomTextView>(R.id.ethnicityText).text = userFeatureDataBean?.ethnicityTypes?.get(which)?.name
            }
            show()

        }
    }

    /**
     * Same pattern as bodyTypeDialog, over smokingTypes.
     */
    private fun smokerDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.smoker))
            setAdapter(ArrayAdapter(this@FilterUsersActivity, R.layout.dialog_list_item, userFeatureDataBean?.smokingTypes)) { _, which ->
                filterBean?.smoker = userFeatureDataBean?.smokingTypes?.get(which)?.id
                filterBean?.smokerText = userFeatureDataBean?.smokingTypes?.get(which)?.name
                findViewById<CustomTextView>(R.id.smokerText).text = userFeatureDataBean?.smokingTypes?.get(which)?.name
            }
            show()

        }
    }

    /**
     * Same pattern as bodyTypeDialog, over drinkingTypes.
     */
    private fun drinkerDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.drinker))
            setAdapter(ArrayAdapter(this@FilterUsersActivity, R.layout.dialog_list_item, userFeatureDataBean?.drinkingTypes)) { _, which ->
                filterBean?.drinker = userFeatureDataBean?.drinkingTypes?.get(which)?.id
                filterBean?.drinkerText = userFeatureDataBean?.drinkingTypes?.get(which)?.name
                findViewById<CustomTextView>(R.id.drinkerText).text = userFeatureDataBean?.drinkingTypes?.get(which)?.name
            }
            show()

        }
    }

    /**
     * heightFeet holds the lower bound and heightInches the upper bound, both in whole feet read
     * from the two pickers. For example, 5 and 6 produce the text 5' - 6'.
     */
    private fun heightPickerDialog() {


        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_filter_height_picker, null)
        builder.setView(view)
        val feetFrom = view.findViewById<NumberPicker>(R.id.feetFrom)
        val feetTo = view.findViewById<NumberPicker>(R.id.feetTo)

        val clearHeight = view.findViewById<CustomTextView>(R.id.heightAll)
        // Restores the saved bounds, then sets feetTo's lowest choice to one above feetFrom. Both
        // saved strings must be numeric.
        if (filterBean?.heightFeet != null && filterBean?.heightFeet != "") {
            feetFrom.value = filterBean?.heightFeet?.toInt()
                    ?: throw NullPointerException()

            feetTo.value = filterBean?.heightInches?.toInt()
                    ?: throw NullPointerException()
            feetTo.minValue = feetFrom.value + 1
        }

        // Keeps that gap as the user scrolls: moving feetFrom to 5 makes 6 the lowest feetTo.
        feetFrom.setOnValueChangedListener { _, _, p2 -> feetTo.minValue = p2 + 1 }


        builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
            filterBean?.heightFeet = feetFrom.value.toString()
            filterBean?.heightInches = feetTo.value.toString()
            filterBean?.heightText = feetFrom.value.toString() + "' - " + feetTo.value + "'"
            findViewById<CustomTextView>(R.id.heightFilterText).text = feetFrom.value.toString() + "' - " + feetTo.value + "'"
            dialogInterface.dismiss()

        }
        // Declared before the clear handler so that handler can dismiss the dialog created below.
        var dialog:AlertDialog? = null
        // Clear stores empty bounds with the text All and closes the dialog without using the OK
        // handler.
        clearHeight.setOnClickListener {
            filterBean?.heightFeet = ""
            filterBean?.heightInches = ""
            filterBean?.heightText = getString(com.dortevik.R.string.all)
            findViewById<CustomTextView>(R.id.heightFilterText).text = getString(com.dortevik.R.string.all)
            dialog?.dismiss()
        }


        builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
            dialogInterface.dismiss()

        }
        dialog = builder.create()
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.show()
    }

    /**
     * Row 0 stores "", and every other row stores which - 1. For example, row 1 stores "0" and row
     * 3 stores "2".
     */
    private fun childrenDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.children))
            setAdapter(ArrayAdapter(this@FilterUsersActivity, R.layout.dialog_list_item, resources.getStringArray(R.array.children_any))) { _, which ->
                if (which != 0)
                    filterBean?.children = (which - 1).toString()
                else filterBean?.children = ""
                filterBean?.childrenText = resources.getStringArray(R.array.children_any)[which]
                findViewById<CustomTextView>(R.id.childrenText).text = resources.getStringArray(R.array.children_any)[which]
            }
            show()

        }
    }

    /**
     * Registration lasts only while the activity is started. This subscriber is not sticky, so a
     * UserFeatureDataBean posted while it is stopped never reaches it.
     */
    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
    }

    override fun onStop() {

        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private var userFeatureDataBean: UserFeatureDataBean? = null


    /**
     * Keeps the attribute lists and prepends an All or Select all entry to each picker list, so
     * dialog row 0 is the no-choice entry. Gender gets Both appended at the end instead. If the
     * same object is delivered twice, these entries are added twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserFeatureDataBean) {
        this.userFeatureDataBean = event
        val bothGender = GenderTypeBean("0", getString(R.string.both))
        this.userFeatureDataBean?.gender?.add(bothGender)
        this.userFeatureDataBean?.bodyTypes?.add(0, BodyTypeBean("", getString(R.string.all)))
        this.userFeatureDataBean?.countries?.add(0, CountriesBean("", getString(R.string.all)))
        this.userFeatureDataBean?.ethnicityTypes?.add(0, EthnicityTypeBean("", getString(R.string.all)))
        this.userFeatureDataBean?.smokingTypes?.add(0, SmokingTypeBean("", getString(R.string.all)))
        this.userFeatureDataBean?.drinkingTypes?.add(0, DrinkingTypeBean("", getString(R.string.all)))
        // "selectAll" is the id that the languages apply handler searches for.
        this.userFeatureDataBean?.languages?.add(0, LanguagesBean("selectAll", getString(R.string.select_all), false))
    }

    private var data: UserAttributesData? = null


    /**
     * Returns true, after asking UserAttributesData for the lists again, whenever they have not
     * arrived; callers then skip their dialog.
     */
    private fun areValuesNull(): Boolean {
        if (userFeatureDataBean == null) {
            data?.getData(this)
            return true

        }
        return false
    }

    /**
     * Detaches the listener while moving the thumbs, so restoring saved ages does not call
     * valueChanged and rewrite the bean. Both ageFrom and ageTo must parse as floats.
     */
    private fun setValues(seekbar: CrystalRangeSeekbar, filterBean: FilterBean?, listener: OnRangeSeekbarChangeListener) {

        try {
            seekbar.setOnRangeSeekbarChangeListener(null)
            seekbar.setMinStartValue(filterBean?.ageFrom?.toFloat() ?: throw NullPointerException())
                    .setMaxStartValue(filterBean?.ageTo?.toFloat() ?: throw NullPointerException())
                    .apply()
            seekbar.setOnRangeSeekbarChangeListener(listener)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the label and the three bean fields from the same two values. For example, 25 and 40
     * give "25 - 40", ageFrom "25" and ageTo "40".
     */
    override fun valueChanged(minValue: Number?, maxValue: Number?) {
        findViewById<CustomTextView>(R.id.ageText).text = "$minValue - $maxValue"
        filterBean?.ageText = "$minValue - $maxValue"
        filterBean?.ageFrom = "$minValue"
        filterBean?.ageTo = "$maxValue"

    }


}
