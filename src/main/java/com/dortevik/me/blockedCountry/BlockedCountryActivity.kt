/*
 * Shows the countries the user can block and saves the chosen set to the server. onCreate runs
 * initUI, which wires the buttons and search and then fetches the list with request code 1.
 * onResult turns the response into a list with the selected countries first and builds the
 * adapter. The select-all box and the adapter keep each other in sync through onCheckedChanged and
 * onSelectAll. Saving posts the selected ids with code 2, and a successful save logs an analytics
 * event and closes the screen.
 */
package com.dortevik.me.blockedCountry

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton

import androidx.recyclerview.widget.LinearLayoutManager

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.network.userAttributes.LanguagesBean
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.activity_blocked_country.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BlockedCountryActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, BlockedCountriesAdapter.OnActionListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stays null until a fetch returns a non-empty array. Every use is null-safe, so searching or
     * toggling before then does nothing.
     */
    private var adapter: BlockedCountriesAdapter? = null

    /**
     * Runs only when the user toggles select-all, because the listener is attached after parsing
     * and is detached inside onSelectAll. It pushes the checkbox value to every row.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        adapter?.setAllValues(isChecked)
    }

    /**
     * The adapter calls this when a row change alters whether all rows are checked. The listener
     * is removed while the box is updated so onCheckedChanged does not fire and overwrite every
     * row's value.
     */
    override fun onSelectAll(bool: Boolean) {
        selectAll.setOnCheckedChangeListener(null)
        selectAll.isChecked = bool
        selectAll.setOnCheckedChangeListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_country)

        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.BLOCKED_COUNTRIES_SCREEN, "")
    }

    private fun initUI() {
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        searchCountry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {


                // Closing the search also clears the text and resets the filter with an empty
                // query, so the list is never left filtered while the field is hidden.
                if (searchEditText.visibility == View.VISIBLE) {
                    searchEditText.visibility = View.GONE
                    searchCountry.setImageResource(R.mipmap.search)
                    searchEditText.setText("")
                    adapter?.getFilteredList("")
                    appUtils.hideKeyBoard(this@BlockedCountryActivity)
                } else {
                    searchEditText.visibility = View.VISIBLE
                    searchEditText.requestFocus()
                    searchCountry.setImageResource(R.mipmap.cross)
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        })

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The list is filtered again on every keystroke, using the whole current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                adapter?.getFilteredList(s)
            }
        })

        saveCountries.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                saveCountriesApi()
            }
        })

        getCountries()
    }


    /**
     * These codes are passed to executeRequest and matched in onResult to tell the fetch response
     * from the save response.
     */
    private val codeGetBlockedCountries = 1
    private val codeSaveBlockedCountries = 2


    private fun saveCountriesApi() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.addBlockCountries)
            val params = HashMap<String, String>()
            // An empty string is sent when there is no session or user id.
            params["user_id"] = sessionMngmnt?.userId ?: ""
            // The adapter's selected ids go out as their toString form in one field. When the
            // adapter is null, Kotlin's toString on null gives "null".
            params.put("block_country_ids", adapter?.getSelectedLanguagesIds().toString())
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.setServiceResultListener(this)
            volleyCustomRequest.executeRequest(codeSaveBlockedCountries, true)
        } else {
            Log.d("NOINTERNETCONNECTION", "BlockCountryActivity")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    private fun getCountries() {
        if (networkStatus?.isOnline(this) == true) {
            try {
                val volleyCustomRequest = VolleyCustomRequest(this)
                volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getBlockCountries)
                val params = HashMap<String, String>()
                // The !! operators throw when the session, id or language is missing. The catch
                // below absorbs that, so no request is sent and the list stays empty.
                params["user_id"] = sessionMngmnt!!.userId!!
                params["lang_id"] = sessionMngmnt!!.keyLanguage!!
                volleyCustomRequest.setParams(params)
                volleyCustomRequest.setServiceResultListener(this)
                volleyCustomRequest.executeRequest(codeGetBlockedCountries, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.d("NOINTERNETCONNECTION", "BlockCountryActivity2")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }


    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {

    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {

            val jsonObject = JSONObject(resultResponse)
            // Only status "1" counts as success. Any other status shows the server's message with
            // HTML markup turned into plain text.
            if (jsonObject.optString("status") == "1") {
                when (requestCode) {
                    codeGetBlockedCountries -> {
                        parseCountries(jsonObject.optJSONArray("blockeddata"))
                    }
                    codeSaveBlockedCountries -> {
                        val bundle = Bundle()
                        bundle.putString(ScreenNamesAndEvent.get.onBlockedCountries, ScreenNamesAndEvent.get.onBlockedCountries)
                        VipFirebaseAnalytics.getInstance().eventLog(this, bundle, ScreenNamesAndEvent.get.onBlockedCountries)
                        finish()
                    }
                }
            } else {
                // The two-argument fromHtml exists only from API 24. Older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CustomToasts.get().infoToastShort(this, Html.fromHtml(jsonObject.optString("message"), Html.FROM_HTML_MODE_LEGACY).toString())
                } else {
                    CustomToasts.get().infoToastShort(this, Html.fromHtml(jsonObject.optString("message")).toString())
                }

            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * parseCountries appends to this list and never clears it, so it holds the rows from every
     * successful fetch.
     */
    private val list: ArrayList<LanguagesBean> = ArrayList<LanguagesBean>()

    /**
     * Splits the countries into selected and unselected groups and joins them so that checked rows
     * come first, keeping the server order within each group. For example, A(0), B(1), C(0)
     * becomes B, A, C.
     */
    private fun parseCountries(array: JSONArray?) {
        // An empty or null array returns early, before the adapter is built or the select-all
        // listener is attached.
        if (array == null || array?.length() == 0) {
            return
        }
        val selectedCountries: ArrayList<LanguagesBean> = ArrayList<LanguagesBean>()
        val unselectedCountries: ArrayList<LanguagesBean> = ArrayList<LanguagesBean>()
        var languagesObj: JSONObject
        for (i in 0 until array!!.length()) {
            languagesObj = array[i] as JSONObject
            if (languagesObj.optInt("is_selected") == 1) {

                selectedCountries.add(LanguagesBean(id = languagesObj.optString("id"), name = languagesObj.optString("name"), isChecked = true))
            } else {

                unselectedCountries.add(LanguagesBean(id = languagesObj.optString("id"), name = languagesObj.optString("name"), isChecked = false))
            }
        }

        list.addAll(selectedCountries)
        list.addAll(unselectedCountries)
        // For example, B(1), A(0) leaves the box unchecked, while B(1), D(1) checks it. An empty
        // list would also check it, but that case is stopped by the early return above.
        var isAllSelected = true
        for (i in 0 until list.size) {
            if (!list[i].isChecked) {
                isAllSelected = false
                break
            }
        }
        selectAll.isChecked = isAllSelected
        adapter = BlockedCountriesAdapter(this, list, this)
        blockedCountryRecycler?.apply {
            layoutManager = LinearLayoutManager(this@BlockedCountryActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@BlockedCountryActivity.adapter
        }
        // The listener is attached only after the initial isChecked is set, so that assignment
        // does not trigger setAllValues and overwrite the selections from the server.
        selectAll.setOnCheckedChangeListener(this)
    }


    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }
}
