/*
 * Robolectric tests that drive the Me tab and its screens through AppDriver. Each test signs a
 * user in, opens a screen, clicks or types into its views, and then polls with runUntil until the
 * screen or the server shows the effect. Set-up and checks often skip the UI by posting to server
 * endpoints with a user's token and id. login fetches another user's session without signing in,
 * while signIn changes who the app acts as, so the order of these calls decides whose data each
 * screen loads. Row counts and ids in the assertions rely on the server's seeded data.
 */
package com.dortevik.me

import android.content.Intent
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.AppDriver.signIn
import com.dortevik.AppDriver.start
import com.dortevik.R
import com.dortevik.activities.LoggedInCMSActivity
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.chat.activityies.ChatSettingActivity
import com.dortevik.home.HomeActivity
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.blockedCountry.BlockedCountryActivity
import com.dortevik.me.blockedUsers.BlockedUsersActivity
import com.dortevik.me.contactUs.ContactUsActivity
import com.dortevik.me.faq.FaqActivity
import com.dortevik.me.myProfileView.MyProfileViewActivity
import com.dortevik.me.settings.CustomerSupportActivity
import com.dortevik.me.settings.SettingsActivity
import com.dortevik.me.myProfile.MyProfileActivity
import com.dortevik.me.myGifts.MyGiftsActivity
import com.dortevik.me.myGifts.received.ReceivedGiftsFragment
import com.dortevik.me.myGifts.sendGift.SendGiftsActivity
import com.dortevik.me.myGifts.sent.SentGiftsFragment
import com.dortevik.me.myPreferences.MyPreferencesActivity
import com.dortevik.me.myAccount.MyAccountActivity
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.utils.SessionMgmt
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The jobs of the Me tab and its screens, each driven through the app's own classes against the server. */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {
    /**
     * JUnit runs this before each test method, so every job starts with AppDriver.boot.
     */
    @Before fun boot() = AppDriver.boot()

    /**
     * Builds an explicit intent for T on the app context and lets the caller add extras through
     * the receiver lambda. Whatever start returns is cast to T, so the cast throws if a different
     * activity comes back.
     */
    private inline fun <reified T : android.app.Activity> open(extras: Intent.() -> Unit = {}) =
        start(Intent(app, T::class.java).apply(extras)) as T

    /**
     * Gives 0 while the list or its adapter is still null, so polling conditions can compare
     * counts before a screen has loaded.
     */
    private fun items(r: RecyclerView?) = r?.adapter?.itemCount ?: 0

    /** Another user's session data, for set-up posts as that user. */
    private fun login(email: String) = JSONObject(post("users/login", "email=" + email.replace("@", "%40") + "&password=password1")).getJSONObject("data")

    /** Opens the Me tab of the home screen and waits until its view meets [ready]. */
    private fun meTab(ready: (View) -> Boolean): View {
        val home = open<HomeActivity>()
        // The Me fragment is looked up by the tag "4" after its navigation item is clicked.
        home.findViewById<View>(R.id.meNavigation).performClick()
        // This is a lambda rather than a value because the fragment and its view may not exist
        // yet. They are looked up afresh on each poll.
        val view = { home.supportFragmentManager.findFragmentByTag("4")?.view }
        // ready is tried only once a view exists. A missing view counts as not ready.
        assertTrue(runUntil(15000) { view()?.let(ready) == true })
        return view()!!
    }

    @Test
    fun job25_meTabShowsTheProfileFromTheServer() {
        // The rater's session is fetched without signing in, so the app can be signed in as the
        // rated user while the rating is posted with the rater's token.
        val rater = login("lucia@example.com")
        val me = signIn("diego@example.com")
        // The signed-in user's id goes in friend_id. The tab is then polled until it shows "(1)",
        // which relies on this user having had no earlier ratings.
        post("users/userrate", "friend_id=${me.getString("id")}&rating=4", rater.getString("oauth_token"), rater.getString("id"))
        val view = meTab { it.findViewById<TextView>(R.id.rating_count)?.text == "(1)" }
        assertEquals("Diego", view.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.callBalanceLyt).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.makeVip).visibility)
        // getGlobalVisibleRect returns true only when some part of the view is on screen. This
        // checks that the button is not clipped or scrolled away, not just that it is marked
        // VISIBLE.
        assertTrue(view.findViewById<View>(R.id.viewProfile).getGlobalVisibleRect(android.graphics.Rect()))
    }

    @Test
    fun job26_profileEditReachesTheServerAndShows() {
        val me = signIn("lucia@example.com")
        // Sets education on the server before the screen opens. The final assertion expects it
        // still to read College after the edit.
        post("users/editprofileNew", "user_id=${me.getString("id")}&education=2", me.getString("oauth_token"), me.getString("id")) // saved earlier: College
        val screen = open<MyProfileActivity>()
        // Reads a TextView of the fragment tagged viewProfile on each call. It gives null while
        // that fragment or its view is absent.
        val viewed = { id: Int -> screen.supportFragmentManager.findFragmentByTag("viewProfile")?.view?.findViewById<TextView>(id)?.text?.toString() }
        val shown = { viewed(R.id.aboutMe) }
        assertTrue(runUntil(15000) { shown() == "Music lover" })
        screen.findViewById<View>(R.id.editProfile).performClick()
        // The condition never holds and the result is not used, so this call only lets time pass
        // while the editor comes up.
        runUntil(1000) { false }
        // The editor is whatever fragment now sits in profileContainer. requireView throws if that
        // fragment has no view yet.
        val editor = screen.supportFragmentManager.findFragmentById(R.id.profileContainer)!!.requireView()
        editor.findViewById<EditText>(R.id.aboutMe).setText("Salsa and sea")
        // Pressing done without choosing anything must leave education as it was, and the last
        // check below proves that.
        editor.findViewById<View>(R.id.education).performClick() // the education list is opened and closed untouched
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.done).performClick()
        // The same button is pressed again. The viewer is then expected to show the new text, so
        // this press is the one that sends the edit.
        screen.findViewById<View>(R.id.editProfile).performClick()
        assertTrue(runUntil(15000) { shown() == "Salsa and sea" })
        assertEquals("College", viewed(R.id.education))
        // editing again shows only the editor
        screen.findViewById<View>(R.id.editProfile).performClick()
        runUntil(1000) { false }
        // The viewer must be hidden, not removed: findFragmentByTag has to find it, or the !!
        // throws.
        assertTrue(screen.supportFragmentManager.findFragmentByTag("viewProfile")!!.isHidden)
    }

    @Test
    fun job31_sentGiftShowsForTheReceiverAndTheSender() {
        // Only the receiver's id is needed, so that user's session is fetched without signing in.
        val to = login("sofia@example.com")
        signIn("mateo@example.com")
        val send = open<SendGiftsActivity> { putExtra("toUserId", to.getString("id")) }
        val gifts = send.findViewById<RecyclerView>(R.id.sendGiftsRecycler)
        // Six is the gift count the server is expected to offer.
        assertTrue(runUntil(15000) { items(gifts) == 6 })
        // The first gift is selected before send. Afterwards the screen finishing is taken as the
        // sign that sending worked.
        gifts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        send.findViewById<View>(R.id.sendGift).performClick()
        assertTrue(runUntil(15000) { send.isFinishing })
        // Opens a new My Gifts screen and returns a lambda. Each call of that lambda finds the
        // first fragment of the given class and yields its view, or null until that view exists.
        fun tab(kind: Class<*>) = open<MyGiftsActivity>().let { a -> { a.supportFragmentManager.fragments.firstOrNull { kind.isInstance(it) }?.view } }
        val sent = tab(SentGiftsFragment::class.java)
        // Exactly one sent gift is expected, so the sender must have had none before.
        assertTrue(runUntil(15000) { items(sent()?.findViewById(R.id.giftsRecycler)) == 1 })
        // The user is switched before the second My Gifts screen opens, so that screen loads the
        // receiver's data.
        signIn("sofia@example.com")
        val received = tab(ReceivedGiftsFragment::class.java)
        // Both lists on the received tab must hold one row each.
        assertTrue(runUntil(15000) { items(received()?.findViewById(R.id.giftsRecycler)) == 1 && items(received()?.findViewById(R.id.receivedGiftsUserRecycler)) == 1 })
    }

    @Test
    fun job27_aProfileOpenedInTheAppListsItsViewer() {
        val me = signIn("camila@example.com")
        // The viewer's sign-in replaces the owner's. The owner's profile is then opened by the id
        // kept from the first sign-in.
        signIn("valentina@example.com")
        val profile = open<UserProfileDetailActivity> { putExtra("id", me.getString("id")) }
        // Waiting for the owner's name makes sure the profile finished loading before the user is
        // switched back.
        assertTrue(runUntil(15000) { profile.findViewById<TextView>(R.id.mPerformerNameTxt).text.toString() == "Camila" })
        signIn("camila@example.com")
        val list = open<MyProfileViewActivity>().findViewById<RecyclerView>(R.id.myProfileViewRecycler)
        assertTrue(runUntil(15000) { items(list) == 1 })
        // The single row must name the viewer who opened the profile.
        assertEquals("Valentina", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.userName).text.toString())
    }

    @Test
    fun job32_blockedUserIsListedAndUnblocked() {
        val me = signIn("isabella@example.com")
        val other = login("lucia@example.com")
        // The block is made directly on the server with the signed-in user's token, so the screen
        // only has to list it.
        post("users/blockuser", "block_user_id=${other.getString("id")}", me.getString("oauth_token"), me.getString("id"))
        val screen = open<BlockedUsersActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.blockedUsersRecycler)
        assertTrue(runUntil(15000) { items(list) == 1 })
        // Unblocking asks for confirmation, which yes() accepts.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unblock).performClick()
        yes()
        // The same RecyclerView instance is polled, so the row must be removed in place without
        // reopening the screen.
        assertTrue(runUntil(15000) { items(list) == 0 })
        val left = JSONObject(post("users/getblockeduser", "user_id=${me.getString("id")}", me.getString("oauth_token"), me.getString("id")))
        assertEquals(0, left.getJSONArray("data").length())
    }

    @Test
    fun job33_blockedCountryIsSavedOnTheServer() {
        val me = signIn("valentina@example.com")
        val screen = open<BlockedCountryActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.blockedCountryRecycler)
        // Waits until the third row is bound, which also means the country list has loaded at
        // least three entries.
        assertTrue(runUntil(15000) { list.findViewHolderForAdapterPosition(2) != null })
        // The check box on each country row has the id hobby.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.hobby).performClick()
        screen.findViewById<View>(R.id.saveCountries).performClick()
        assertTrue(runUntil(15000) { screen.isFinishing })
        val rows = JSONObject(post("users/blockedcountrybyuser", "user_id=${me.getString("id")}", me.getString("oauth_token"), me.getString("id"))).getJSONArray("blockeddata")
        // Exactly one country must be selected on the server, with id 3. That is the id the third
        // row is expected to carry while nothing is blocked.
        assertEquals(listOf("3"), (0 until rows.length()).map { rows.getJSONObject(it) }.filter { it.getString("is_selected") == "1" }.map { it.getString("id") })
    }

    /** Presses "yes" on the latest dialog, of either AlertDialog kind. */
    private fun yes() = when (val d = ShadowDialog.getLatestDialog()) {
        is AlertDialog -> d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        else -> (d as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The user's settings as the server keeps them. */
    private fun settings(u: JSONObject) = post("users/updateusersettingsNew", "user_id=" + u.getString("id"), u.getString("oauth_token"),
        u.getString("id")).let { JSONObject(if (it.startsWith("{")) it else String(Base64.decode(it, 0))) }

    /** Flips a settings switch twice (so the server's value changes once whatever it was): each reaches the server. */
    private fun flip(switch: CompoundButton, me: JSONObject, key: String) = repeat(2) {
        // Each pass clicks and then reads the switch's new state, so the wanted value follows
        // wherever the switch started. For example, a switch that starts on wants "0" after the
        // first click and "1" after the second.
        switch.performClick()
        val want = if (switch.isChecked) "1" else "0"
        // settings posts again on every poll. It accepts the reply either as plain JSON or as
        // Base64-encoded JSON.
        assertTrue(runUntil(15000) { settings(me).getJSONObject("data").getString(key) == want })
    }

    @Test
    fun job28_settingsSwitchReachesTheServerAndSpanishRelaunchesTheApp() {
        val me = signIn("isabella@example.com")
        val screen = open<SettingsActivity>()
        flip(screen.findViewById(R.id.notificationSelection), me, "notification_status")
        screen.findViewById<View>(R.id.languageSettingsIcon).performClick()
        // The result is not used; this only gives the language list time to appear.
        runUntil(500) { false }
        // Row 1 is expected to be Spanish, as the checks below show: language id 2 and locale
        // "es".
        screen.findViewById<RecyclerView>(R.id.languageRecycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        yes()
        // The next assertion requires the app's next activity to be the log-in screen, so the
        // language change relaunches the app.
        val next = AppDriver.follow()
        assertTrue(next is LogInAndSignUp)
        assertEquals("2", SessionMgmt(app).keyLanguage)
        assertEquals("2", settings(me).getJSONObject("data").getString("language_id"))
        // The relaunched screen's resources must already use the Spanish locale.
        assertEquals("es", next.resources.configuration.locales[0].language)
    }

    @Test
    fun job29_preferenceSwitchReachesTheServer() {
        val me = signIn("camila@example.com")
        val screen = open<MyPreferencesActivity>()
        flip(screen.findViewById(R.id.showJoinedDateSwitch), me, "join_date_status")
    }

    @Test
    fun job30_changePasswordReachesTheServer() {
        // This job registers its own account, so the password change touches no account that other
        // jobs sign in with.
        post("users/registration", "email=pw%40example.com&password=password1&full_name=Pat")
        signIn("pw@example.com")
        val screen = open<MyAccountActivity>()
        screen.findViewById<View>(R.id.changePasswordText).performClick()
        screen.findViewById<EditText>(R.id.oldPassword).setText("password1")
        screen.findViewById<EditText>(R.id.newPassword).setText("Secret123")
        screen.findViewById<View>(R.id.resetPassword).performClick()
        // A cleared old-password field is taken as success. The login that follows proves the
        // server took the new password.
        assertTrue(runUntil(15000) { screen.findViewById<EditText>(R.id.oldPassword).text.isEmpty() })
        assertEquals("1", JSONObject(post("users/login", "email=pw%40example.com&password=Secret123")).getString("status"))
    }

    @Test
    fun job34_faqListsTheServerQuestionsAndATapShowsAnAnswer() {
        // No email is passed, so signIn uses its default user.
        signIn()
        val list = open<FaqActivity>().findViewById<RecyclerView>(R.id.faqRecycler)
        // Four questions are expected from the server.
        assertTrue(runUntil(15000) { items(list) == 4 })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val answer = row.findViewById<TextView>(R.id.answer)
        row.findViewById<View>(R.id.icon).performClick()
        // The short wait lets layout run, so the answer's height has been measured.
        runUntil(300) { false }
        // isShown needs the view and every ancestor to be visible, and a height above 0 needs
        // layout to have happened, so both are checked along with the text.
        assertTrue(answer.isShown && answer.height > 0 && answer.text.isNotEmpty())
        assertNotEquals(app.getColor(R.color.answerColor), answer.currentTextColor) // readable on the opened row
        // A second tap closes the row, and this is checked at once with no wait.
        row.findViewById<View>(R.id.icon).performClick()
        assertFalse(answer.isShown)
    }

    @Test
    fun job35_contactUsSendsTheEnquiry() {
        signIn()
        val screen = open<ContactUsActivity>()
        screen.findViewById<EditText>(R.id.subject).setText("Photos")
        screen.findViewById<EditText>(R.id.message).setText("My photo does not upload")
        screen.findViewById<View>(R.id.submit).performClick()
        assertTrue(runUntil(15000) { screen.isFinishing })
        // The toast is read only after the screen finishes, so the confirmation must already have
        // been shown by then.
        assertEquals("Thanks, we will get back to you.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job36_termsPageIsLoadedFromTheServer() {
        signIn()
        // The page extra "3" is expected to select the terms page, whose heading is searched for
        // below.
        val screen = open<LoggedInCMSActivity> { putExtra("page", "3") }
        val web = shadowOf(screen.findViewById<WebView>(R.id.cmsData))
        // Robolectric's WebView shadow records the last loadData call, so this waits until the
        // page content has been handed to the WebView.
        assertTrue(runUntil(15000) { web.lastLoadData != null })
        // The content arrives Base64-encoded, so it is decoded before the heading is searched for.
        assertTrue(String(Base64.decode(web.lastLoadData.data, Base64.DEFAULT)).contains("Terms and conditions"))
    }

    @Test
    fun job37_customerSupportLoadsTheChatPage() {
        signIn()
        val screen = open<CustomerSupportActivity>()
        // This is checked right after start with no polling, so the chat URL must be loaded while
        // the activity is created.
        assertTrue(shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://tawk.to/chat/"))
    }

    @Test
    fun job38_mediaVisibilitySwitchIsKeptInTheSession() {
        signIn()
        val screen = open<ChatSettingActivity>()
        val switch = screen.findViewById<CompoundButton>(R.id.media_visibility)
        // The starting state is kept so the test holds whichever way the switch began.
        val was = switch.isChecked
        switch.performClick()
        assertEquals(!was, SessionMgmt(app).mediaVisibilty)
        // A fresh screen must read the flipped value back from the session rather than show a
        // default.
        assertEquals(!was, open<ChatSettingActivity>().findViewById<CompoundButton>(R.id.media_visibility).isChecked)
    }

    @Test
    fun job40_purchaseWithoutAStoreGrantsNothing() {
        val me = signIn("diego@example.com")
        val screen = open<PaymentActivity>()
        screen.findViewById<View>(R.id.plan1).performClick()
        screen.findViewById<View>(R.id.next).performClick()
        screen.findViewById<View>(R.id.try_free_trial).performClick()
        // The result is not used; this only gives the purchase flow time to react.
        runUntil(2000) { false }
        // A null next started activity means no screen was launched by the purchase attempt.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        assertTrue(SessionMgmt(app).isSubscribed != "1")
        val status = JSONObject(post("users/getPaymentDetails", "user_id=" + me.getString("id"), me.getString("oauth_token"), me.getString("id")))
        // The server must still report the subscription status as "0".
        assertEquals("0", status.getJSONObject("payment_status").getJSONObject("subscription_plan").getString("status"))
    }

    // ---- rules the jobs rest on ----

    @Test
    fun meTabVipCardFollowsTheUserTypeAndTheServerSubscription() {
        signIn("sofia@example.com")
        // The rating count becoming visible is taken as the sign that the tab has loaded. For this
        // user, both VIP-related cards must be gone.
        meTab { it.findViewById<TextView>(R.id.rating_count).visibility == View.VISIBLE }.let {
            assertEquals(View.GONE, it.findViewById<View>(R.id.makeVip).visibility)
            assertEquals(View.GONE, it.findViewById<View>(R.id.callBalanceLyt).visibility)
        }
        val me = signIn("mateo@example.com") // paid on the server by test code
        // The payment is recorded by posting straight to the server with no store purchase. The
        // tab must pick up the subscription when it loads.
        post("payments/savepaymenttrasation", "user_id=${me.getString("id")}&transaction_type=1&subscription_plan_id=1&transaction_id=test-1",
            me.getString("oauth_token"), me.getString("id"))
        meTab { it.findViewById<View>(R.id.premiumText).visibility == View.VISIBLE }.let {
            assertEquals(View.GONE, it.findViewById<View>(R.id.makeVip).visibility)
            // The session must have taken the subscribed flag from the server.
            assertEquals("1", SessionMgmt(app).isSubscribed)
        }
    }

    @Test
    fun changePasswordKeepsTheOldOneOnAWrongCurrentOrAWeakNewPassword() {
        post("users/registration", "email=pw2%40example.com&password=password1&full_name=Kim")
        signIn("pw2@example.com")
        val screen = open<MyAccountActivity>()
        screen.findViewById<View>(R.id.changePasswordText).performClick()
        val old = screen.findViewById<EditText>(R.id.oldPassword)
        old.setText("password2")
        screen.findViewById<EditText>(R.id.newPassword).setText("Secret123")
        screen.findViewById<View>(R.id.resetPassword).performClick()
        runUntil(3000) { false }
        // A wrong current password leaves the field filled. Success would clear it, as job30
        // relies on.
        assertEquals("password2", old.text.toString())
        old.setText("password1")
        // This is a lowercase six-letter password, unlike the Secret123 that job30 has accepted.
        screen.findViewById<EditText>(R.id.newPassword).setText("secret")
        screen.findViewById<View>(R.id.resetPassword).performClick()
        runUntil(3000) { false }
        assertEquals("password1", old.text.toString())
        // The original password must still log in after both failed attempts.
        assertEquals("1", JSONObject(post("users/login", "email=pw2%40example.com&password=password1")).getString("status"))
    }

    @Test
    fun blockedCountriesListTheChosenFirstAndSelectAllSavesEveryCountry() {
        post("users/registration", "email=bc%40example.com&password=password1&full_name=Ana")
        val me = signIn("bc@example.com")
        // The ids are sent as "5, 7", with the space URL-encoded.
        post("users/addblockcountrybyuser", "user_id=${me.getString("id")}&block_country_ids=5,%207", me.getString("oauth_token"), me.getString("id"))
        val screen = open<BlockedCountryActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.blockedCountryRecycler)
        assertTrue(runUntil(15000) { list.findViewHolderForAdapterPosition(2) != null })
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<CompoundButton>(R.id.hobby) }
        // The two blocked countries must come first and checked, followed by unchecked rows.
        assertEquals(listOf(true, true, false), (0..2).map { row(it).isChecked })
        // The names show which countries the server's ids 5 and 7 are.
        assertEquals(listOf("Argentina", "Chile"), (0..1).map { row(it).text.toString() })
        val all = screen.findViewById<CompoundButton>(R.id.selectAll)
        // Select all starts unchecked because only some countries are blocked.
        assertTrue(!all.isChecked)
        all.performClick()
        screen.findViewById<View>(R.id.saveCountries).performClick()
        assertTrue(runUntil(15000) { screen.isFinishing })
        val rows = JSONObject(post("users/blockedcountrybyuser", "user_id=${me.getString("id")}", me.getString("oauth_token"), me.getString("id"))).getJSONArray("blockeddata")
        // After select all and save, every row must be selected on the server.
        assertTrue((0 until rows.length()).all { rows.getJSONObject(it).getString("is_selected") == "1" })
    }
}
