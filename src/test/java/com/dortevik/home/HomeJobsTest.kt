/*
 * Drives the home area's screens end to end under Robolectric. Each test signs one seeded user in,
 * opens HomeActivity with location granted and a simulated GPS fix, then clicks views, waits with
 * runUntil and checks both the UI and the server. The helpers share the lateinit me session, which
 * home or an explicit login assignment sets; api sends as me by default, so one of those must run
 * before api is called without a who argument. List rows are read by binding adapter positions
 * off-screen. HostGeocoder makes every Geocoder answer with the list a test stores in its
 * companion.
 */
package com.dortevik.home

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.AppDriver.start
import com.dortevik.R
import com.dortevik.fcm.MyFirebaseMessagingService
import com.dortevik.feeds.FeedsFragment
import com.dortevik.home.filter.FilterUsersActivity
import com.dortevik.home.maps.BlockerActivity
import com.dortevik.home.maps.BlockerBean
import com.dortevik.home.maps.MapUsersBean
import com.dortevik.home.maps.MapsActivity
import com.dortevik.home.maps.SelectLocationMapActivity
import com.dortevik.home.maps.VoteActivity
import com.dortevik.home.searchUsers.SearchUsersActivity
import com.dortevik.home.selectLocation.SelectLocationActivity
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.MeFragment
import com.dortevik.notification.NotificationFragment
import com.dortevik.chat.gallery.GalleryActivity
import com.dortevik.utils.SessionMgmt
import com.google.android.gms.maps.model.Marker
import com.google.firebase.messaging.RemoteMessage
import com.yuyakaido.android.cardstackview.CardStackView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The home area's jobs (jobs.md §1, 6-13), driven through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [HostGeocoder::class])
class HomeJobsTest {
    /**
     * The geocoder's address list lives in a companion object and outlives each test, so it is
     * emptied here; otherwise one test's canned addresses would answer the next test's lookups.
     */
    @Before fun boot() { AppDriver.boot(); HostGeocoder.addresses = emptyList() }

    /**
     * The session JSON of the user the test currently acts as, holding at least id and
     * oauth_token; api sends its calls as this user unless another session is passed.
     */
    private lateinit var me: JSONObject

    /** Another seeded user's server session (id, oauth_token). */
    private fun login(email: String) =
        JSONObject(post("users/login", "email=" + email.replace("@", "%40") + "&password=password1")).getJSONObject("data")

    /**
     * Sends the caller's token and id with the form and parses the whole reply without checking
     * its status, so callers read data, status or error fields themselves. Example:
     * api("users/myfriends", "user_id=5") runs as me, while api(path, form, other) with a session
     * from login runs as that other user.
     */
    private fun api(path: String, form: String, who: JSONObject = me) = JSONObject(post(path, form, who.getString("oauth_token"), who.getString("id")))

    /** Signs a seeded user in (one per test, as the server lives on between tests), with location granted and the device's last fix in Madrid, and opens home as the app does. */
    private fun home(email: String): Pair<HomeActivity, HomeFragment> {
        // Assigning me here means every later api call without a who argument acts as the user who
        // opened home.
        me = AppDriver.signIn(email)
        // Granted before HomeActivity starts, so its permission checks find both location
        // permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A current timestamp and 5 m accuracy make this the freshest fix; the same coordinates
        // are used again by the map query in the flag test.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.4168; longitude = -3.7038; accuracy = 5f; time = System.currentTimeMillis() }
        // The shadow LocationManager records the fix, so last-known-location queries and
        // registered listeners receive it.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        val home = start(Intent(app, HomeActivity::class.java)) as HomeActivity
        // Home counts as ready only when the fragment tagged 0 is a HomeFragment whose first child
        // fragment has a view; asserting the 20-second wait makes a slow start fail here rather
        // than in a later lookup.
        assertTrue(runUntil(20000) { (home.supportFragmentManager.findFragmentByTag("0") as? HomeFragment)?.childFragmentManager?.fragments?.firstOrNull()?.view != null })
        return home to home.supportFragmentManager.findFragmentByTag("0") as HomeFragment
    }

    /**
     * Collects the text of every TextView depth first in child order; EditText and Button extend
     * TextView and so count too, while a null view or a non-text leaf yields an empty list.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Creates and binds a fresh view holder for each adapter position instead of reading attached
     * children, so rows not laid out or scrolled away are still read.
     */
    private fun names(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).map { i ->
        val h = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(i)); list.adapter!!.bindViewHolder(h, i)
        // Uses the row's name view when the layout has one; otherwise all of the row's texts
        // joined with | stand in for the name.
        h.itemView.findViewById<TextView>(R.id.name)?.text?.toString() ?: texts(h.itemView).joinToString("|")
    }

    private fun list(hf: HomeFragment, page: Int, id: Int): RecyclerView {
        // Setting currentItem switches pages, but the page's fragment and its list may be created
        // afterwards, hence the wait that follows.
        hf.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = page
        // This wait is not asserted; if it times out, firstNotNullOf below throws
        // NoSuchElementException instead.
        runUntil(3000) { hf.childFragmentManager.fragments.any { it.view?.findViewById<RecyclerView>(id) != null } }
        return hf.childFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<RecyclerView>(id) }
    }

    private fun swipe(v: View, dx: Float) {
        // The gesture runs along the view's horizontal midline from its centre, and all four
        // events share one down time.
        val t = SystemClock.uptimeMillis(); val x = v.width / 2f; val y = v.height / 2f
        // Events are 50 ms apart so the gesture has a velocity. Example: width 400 and dx 320 put
        // the pointer at x 200, then 360, then 520 for both the last move and the up.
        for ((i, a) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx / 2, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx).withIndex())
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, a.first, x + a.second, y, 0))
    }

    @Test
    fun job6_theFiveBottomTabsShowTheirScreens() {
        val (home, _) = home("sofia@example.com")
        // The messages tab is checked only against the base Fragment class, so any fragment tagged
        // 2 passes the type check; home comes last, so the loop ends on the tab it started from.
        val tabs = listOf(Triple(R.id.feedNavigation, "1", FeedsFragment::class.java), Triple(R.id.notificationNavigation, "3", NotificationFragment::class.java),
            Triple(R.id.meNavigation, "4", MeFragment::class.java), Triple(R.id.messagesNavigation, "2", androidx.fragment.app.Fragment::class.java),
            Triple(R.id.homeNavigation, "0", HomeFragment::class.java))
        for ((id, tag, type) in tabs) {
            home.findViewById<View>(id).performClick()
            // Waits until the fragment with the tab's tag has the expected type and is visible.
            assertTrue(type.simpleName, runUntil(5000) { home.supportFragmentManager.findFragmentByTag(tag)?.let { type.isInstance(it) && it.isVisible } == true })
            // Exactly one of the five tab fragments may be visible, so each switch must hide the
            // tab shown before it.
            assertEquals(listOf(tag), home.supportFragmentManager.fragments.filter { it.isVisible && it.tag in listOf("0", "1", "2", "3", "4") }.map { it.tag })
        }
    }

    @Test
    fun job7_anAvailabilityPushSeenFromAnotherTabMakesNoNotificationWhileTheyAreOff() {
        val (home, _) = home("sofia@example.com")
        // Stores the user as offline with notifications turned off, the state in which this test
        // expects an incoming availability push to produce no notification.
        SessionMgmt(app).apply { keyIsOnline = "0"; notification_status = "0" }
        home.findViewById<View>(R.id.feedNavigation).performClick()
        // A predicate that is never true makes runUntil pump the main looper for the whole
        // timeout, letting the tab switch settle.
        runUntil(1000) { false }
        // The service is created through Robolectric and its handler is called directly, with a
        // data payload whose message field is JSON of type 23 carrying the text searched for
        // below.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .addData("message", JSONObject().put("type", 23).put("message", "Are you available?").toString()).build())
        runUntil(1000) { false }
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Only the absence of a notification with this exact text is checked; other notifications
        // may exist.
        assertTrue(shown.none { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Are you available?" })
    }

    @Test
    fun job7_peopleListsFillFromTheServerAndTheAvailabilitySwitchReachesIt() {
        me = login("valentina@example.com") // a match of hers, made before the app opens
        val lucia = login("lucia@example.com")
        // Sends a request from the other user to me, then reads the id of the first pending
        // request and accepts it as me, so the two are friends before the app loads its lists.
        api("users/sendrequest", "user_id=${lucia.getString("id")}&friend_id=${me.getString("id")}", lucia)
        val fid = api("users/friendrequest", "user_id=${me.getString("id")}").getJSONArray("data").getJSONObject(0).getString("id")
        api("users/acceptrequest", "user_id=${me.getString("id")}&fid=$fid")
        val (_, hf) = home("valentina@example.com")
        // Page 0 holds nearby users; pages 1, 2 and 3 hold online users, matches and newcomers.
        val nearby = list(hf, 0, R.id.homeUserRecycler)
        assertTrue(runUntil(15000) { (nearby.adapter?.itemCount ?: 0) > 0 })
        // The signed-in user must not appear in her own nearby list.
        assertTrue(names(nearby).contains("Camila") && !names(nearby).contains("Valentina"))
        val online = list(hf, 1, R.id.onlineUsersRecycler)
        assertTrue(runUntil(15000) { (online.adapter?.itemCount ?: 0) > 0 })
        val matches = list(hf, 2, R.id.myMatchesRecycler)
        assertTrue(runUntil(15000) { (matches.adapter?.itemCount ?: 0) > 0 })
        // single() also fails the test unless there is exactly one match.
        assertTrue(names(matches).single().startsWith("Lucia"))
        val newbies = list(hf, 3, R.id.newbieRecycler)
        assertTrue(runUntil(15000) { (newbies.adapter?.itemCount ?: 0) > 0 })
        // Only the first laid-out row is checked for a join-date label.
        assertTrue(texts(newbies.getChildAt(0)).any { it.startsWith("Joined ") })
        // the VIP strip shows the server's VIP users, and took the gates from its answer: unpaid
        val vip = hf.requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler)
        // Waits for two things together: the VIP strip showing a name and the stored VIP flag
        // being 0.
        assertTrue(runUntil(5000) { texts(vip).contains("Camila") && SessionMgmt(app).isUserVip == "0" })
        val switch = hf.requireView().findViewById<SwitchCompat>(R.id.onlineStatus)
        // The stored online flag must end up as the opposite of the switch's state before the
        // click, showing the toggle's answer was stored.
        val was = switch.isChecked
        switch.performClick()
        assertTrue(runUntil(10000) { SessionMgmt(app).keyIsOnline == (if (was) "0" else "1") })
    }

    @Test
    fun job8_profileOpenedFromTheListShowsTheServerUserAndAcceptsTheirRequest() {
        val (home, hf) = home("isabella@example.com")
        val camila = login("camila@example.com")
        // A pending request to me makes the opened profile show its accept row.
        api("users/sendrequest", "user_id=${camila.getString("id")}&friend_id=${me.getString("id")}", camila)
        val nearby = list(hf, 0, R.id.homeUserRecycler)
        assertTrue(runUntil(15000) { (nearby.adapter?.itemCount ?: 0) > 0 })
        // Position 0 must already be laid out or the !! throws; clicking the card view inside the
        // row opens the profile.
        nearby.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        // The cast asserts that the click led to the profile screen.
        val profile = follow() as UserProfileDetailActivity
        assertTrue(runUntil(10000) { profile.findViewById<View>(R.id.request_relative_layout).visibility == View.VISIBLE })
        // Any text containing Madrid maps to Madrid, so the wording of the address does not
        // matter, and no match fails against null.
        assertEquals("Madrid", texts(profile.window.decorView).firstOrNull { it.contains("Madrid") }?.let { "Madrid" })
        profile.findViewById<View>(R.id.accept).performClick()
        assertTrue(runUntil(10000) { profile.findViewById<View>(R.id.request_relative_layout).visibility == View.GONE })
        // Reads only the first friend, so this test's user must have no other friend on the
        // server.
        assertEquals("Camila", api("users/myfriends", "user_id=${me.getString("id")}").getJSONArray("data").getJSONObject(0).getString("full_name"))
        profile.findViewById<View>(R.id.blockUser).performClick()
        // Confirms the block prompt through its positive button.
        ShadowDialog.getLatestDialog().let { (it as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick() }
        // The server must then list exactly one blocked user for me.
        assertTrue(runUntil(10000) { api("users/getblockeduser", "user_id=${me.getString("id")}").getJSONArray("data").length() == 1 })
    }

    @Test
    fun job8_theProfilePhotoOpensTheGalleryAgainAfterComingBackFromIt() {
        val mateo = login("mateo@example.com")
        AppDriver.signIn("isabella@example.com")
        // The profile screen is built directly with the other user's id rather than reached from a
        // list.
        val screen = Robolectric.buildActivity(UserProfileDetailActivity::class.java, Intent(app, UserProfileDetailActivity::class.java).putExtra("id", mateo.getString("id"))).setup()
        assertTrue(runUntil(10000) { screen.get().findViewById<TextView>(R.id.mPerformerNameTxt).text.toString() == "Mateo" })
        runUntil(1000) { false }
        // Each call clicks the photo and pops the next started activity's class name, consuming
        // it, so the second call sees only the start it caused itself.
        val opened = { screen.get().findViewById<View>(R.id.mProfileImg).performClick(); shadowOf(app).nextStartedActivity?.component?.className }
        assertEquals(GalleryActivity::class.java.name, opened())
        // Drives the lifecycle as returning from another activity would, so the second click shows
        // the handler still starts the gallery after a restart.
        screen.pause().stop().restart().resume().postResume() // the gallery was left with back
        assertEquals(GalleryActivity::class.java.name, opened())
    }

    @Test
    fun job9_aHeartSwipeOnANearbyCardReachesTheOtherUser() {
        val (_, hf) = home("lucia@example.com")
        // The nearby list must have loaded before the card stack is opened.
        assertTrue(runUntil(15000) { (list(hf, 0, R.id.homeUserRecycler).adapter?.itemCount ?: 0) > 0 })
        // Switches the home screen to its card stack.
        hf.requireView().findViewById<View>(R.id.userCards).performClick()
        val cards = hf.childFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<CardStackView>(R.id.activity_main_card_stack_view) }
        // The stack needs children and a non-zero width, since the swipe distance is computed from
        // the width.
        assertTrue(runUntil(15000) { cards.childCount > 0 && cards.width > 0 })
        // A swipe to the right of 0.8 widths is the heart gesture this test expects.
        swipe(cards, cards.width * 0.8f)
        runUntil(8000) { false }
        // Logs every other seeded user in and reads each one's chat list; exactly one of them must
        // now list me as a chat partner.
        val others = listOf("sofia", "valentina", "camila", "isabella", "mateo", "diego").map { login("$it@example.com") }
        val told = others.filter { o -> api("chat/connectedUserList", "_id=${o.getString("id")}&userId=${o.getString("id")}", o).getJSONArray("data")
            .let { a -> (0 until a.length()).any { a.getJSONObject(it).getJSONObject("chattingWith").getString("_id") == me.getString("id") } } }
        assertEquals(1, told.size)
    }

    @Test
    fun job9_aProfileHeartIsAFriendRequestThatTheOtherUserSeesAndAccepts() {
        val (_, hf) = home("sofia@example.com")
        val nearby = list(hf, 0, R.id.homeUserRecycler)
        assertTrue(runUntil(15000) { (nearby.adapter?.itemCount ?: 0) > 0 })
        nearby.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        val profile = follow() as UserProfileDetailActivity
        val heart = profile.findViewById<View>(R.id.mSendRequestImg)
        assertTrue(runUntil(10000) { heart.visibility == View.VISIBLE })
        heart.performClick()
        assertTrue(runUntil(10000) { heart.visibility == View.GONE })
        // the other user reads the request among the notifications, finds sofia and accepts it on her profile
        val (home, other) = home(profile.intent.getStringExtra("userName")!!.lowercase() + "@example.com")
        home.findViewById<View>(R.id.notificationNavigation).performClick()
        // The row is looked up again on each poll, since the list and its holders may not exist
        // yet.
        val row = { home.findViewById<RecyclerView>(R.id.notificationRecycler)?.findViewHolderForAdapterPosition(0)?.itemView }
        assertTrue(runUntil(10000) { texts(row()).any { it.contains("Sofia sent you a friend request") } })
        home.findViewById<View>(R.id.homeNavigation).performClick()
        // Drains every queued activity start so that follow below returns the search screen opened
        // by the next click.
        while (shadowOf(app).nextStartedActivity != null) Unit // the permission prompts of this start stay unanswered
        other.requireView().findViewById<View>(R.id.searchUsers).performClick()
        val search = follow() as SearchUsersActivity
        // onEditorAction with the search action runs the same path as the keyboard's search key.
        search.findViewById<EditText>(R.id.searchFriend).apply { setText("sofia"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val found = search.findViewById<RecyclerView>(R.id.searchUserRecycler)
        assertTrue(runUntil(10000) { found.findViewHolderForAdapterPosition(0) != null })
        found.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardView).performClick()
        val theirs = follow() as UserProfileDetailActivity
        assertTrue(runUntil(10000) { theirs.findViewById<View>(R.id.request_relative_layout).visibility == View.VISIBLE })
        theirs.findViewById<View>(R.id.accept).performClick()
        assertTrue(runUntil(10000) { theirs.findViewById<View>(R.id.request_relative_layout).visibility == View.GONE })
        // me is now the user who accepted, so the first user appearing among their friends proves
        // the acceptance reached the server.
        val friends = api("users/myfriends", "user_id=${me.getString("id")}").getJSONArray("data")
        assertTrue((0 until friends.length()).any { friends.getJSONObject(it).getString("full_name") == "Sofia" })
    }

    @Test
    fun job10_searchByKeywordListsTheMatchingUsers() {
        val (_, hf) = home("mateo@example.com")
        hf.requireView().findViewById<View>(R.id.searchUsers).performClick()
        val search = follow() as SearchUsersActivity
        val box = search.findViewById<EditText>(R.id.searchFriend)
        box.setText("vale")
        // Sends the search as the keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.searchUserRecycler)
        assertTrue(runUntil(10000) { (list.adapter?.itemCount ?: 0) > 0 })
        // The keyword must match exactly one user, and no other.
        assertEquals(listOf("Valentina"), names(list))
    }

    @Test
    fun job11_theFilterReachesTheNearbyList() {
        val (_, hf) = home("sofia@example.com")
        val nearby = list(hf, 0, R.id.homeUserRecycler)
        assertTrue(runUntil(15000) { (nearby.adapter?.itemCount ?: 0) > 0 })
        hf.requireView().findViewById<View>(R.id.filter).performClick()
        val filter = follow() as FilterUsersActivity
        // Pumps the looper so the filter screen loads its state before it is changed.
        runUntil(3000) { false }
        // Choosing male users and applying must finish the filter screen and leave exactly the two
        // male seeded users in the nearby list.
        filter.findViewById<View>(R.id.lookingMale).performClick()
        filter.findViewById<View>(R.id.applyButton).performClick()
        assertTrue(filter.isFinishing)
        assertTrue(runUntil(15000) { names(nearby).toSet() == setOf("Mateo", "Diego") })
    }

    @Test
    fun job12_aPopularCityFromTheServerReachesTheNearbyList() {
        val (_, hf) = home("sofia@example.com")
        val nearby = list(hf, 0, R.id.homeUserRecycler)
        // Waits until a user known to be near the home fix is listed, so the later check shows a
        // real change.
        assertTrue(runUntil(15000) { names(nearby).contains("Camila") })
        hf.requireView().findViewById<View>(R.id.location).performClick()
        val pick = follow() as SelectLocationActivity
        val cities = pick.findViewById<RecyclerView>(R.id.popularCityRecycler)
        assertTrue(runUntil(10000) { (cities.adapter?.itemCount ?: 0) > 1 })
        // Scans only laid-out rows; rows without holders give no texts, and first throws if no row
        // mentions Miami.
        val miami = (0 until cities.adapter!!.itemCount).first { texts(cities.findViewHolderForAdapterPosition(it)?.itemView).any { t -> t.contains("Miami") } }
        cities.findViewHolderForAdapterPosition(miami)!!.itemView.findViewById<View>(R.id.city).performClick()
        assertTrue(pick.isFinishing)
        assertTrue(runUntil(15000) { !names(nearby).contains("Camila") }) // the list now asks for Miami
        // all is true on an empty list, so this check alone does not require any row.
        assertTrue(names(nearby).all { it == "Mateo" })
    }

    @Test
    fun job13_aFlagAddedOnTheMapCanBeVotedOnByAnotherUser() {
        val camila = login("camila@example.com")
        // Creates a flag as another user through the form API and keeps its id to find its marker.
        val flag = api("masters/blocklocation", "user_id=${camila.getString("id")}&title=Checkpoint&description=Police&address=Gran+Via&latitude=40.42&longitude=-3.70&country=Spain&state=Madrid&city=Madrid&categories=1", camila).getString("id")
        val (_, hf) = home("diego@example.com")
        hf.requireView().findViewById<View>(R.id.mapView).performClick()
        val map = follow() as MapsActivity
        // Reads the map's private markers list by reflection on every call, so each read includes
        // markers added or removed since the last one.
        val markers = { com.google.android.gms.maps.GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map.mMap) as List<*> }
        // Waits for the map to exist and to show at least one flag marker.
        assertTrue(runUntil(15000) { map.mMap != null && markers().any { (it as Marker).tag is BlockerBean } })
        // vote on camila's flag through its info window
        val marker = markers().map { it as Marker }.single { (it.tag as? BlockerBean)?.id == flag } // drawn once
        marker.showInfoWindow()
        (com.google.android.gms.maps.GoogleMap::class.java.getDeclaredField("infoWindow").apply { isAccessible = true }.get(map.mMap) as View).performClick()
        val vote = follow() as VoteActivity
        vote.findViewById<View>(R.id.increment).performClick()
        // Confirms the vote in the dialog the vote button opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        // Queries flags as me within radius 50 around the same coordinates as the home fix.
        val flags = { api("users/getMapUserList", "user_id=${me.getString("id")}&latitude=40.4168&longitude=-3.7038&distance_radius=50").getJSONArray("blocklocations") }
        // The flag must come back with is_vote 1 for me.
        assertTrue(runUntil(10000) { (0 until flags().length()).any { flags().getJSONObject(it).let { f -> f.getString("id") == flag && f.getString("is_vote") == "1" } } })
        // add a flag of diego's own, its place chosen on the map picker, the host's Geocoder naming it
        HostGeocoder.addresses = listOf(Address(Locale.US).apply { featureName = "Calle Mayor 1"; locality = "Madrid"
            adminArea = "Madrid"; countryName = "Spain"; latitude = 40.4153; longitude = -3.7089 })
        map.findViewById<View>(R.id.blocker).performClick()
        // The add screen's intent is kept so that its result can be handed back to the map later.
        val addIntent = shadowOf(app).nextStartedActivity
        val blocker = start(addIntent) as BlockerActivity
        blocker.findViewById<EditText>(R.id.blockName).setText("Roadworks")
        blocker.findViewById<EditText>(R.id.blockDescription).setText("Lane closed")
        blocker.findViewById<View>(R.id.police).performClick()
        blocker.findViewById<View>(R.id.locationText).performClick()
        // Kept to pair the picker's result with the request that started it.
        val pickIntent = shadowOf(app).nextStartedActivity
        val picker = start(pickIntent) as SelectLocationMapActivity
        picker.findViewById<View>(R.id.done).performClick()
        assertTrue(picker.isFinishing)
        // Robolectric does not pass results between activities started this way, so the picker's
        // code and intent are handed to the add screen by hand.
        shadowOf(blocker).receiveResult(pickIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The location text is the feature name and the locality joined by a space.
        assertEquals("Calle Mayor 1 Madrid", blocker.findViewById<TextView>(R.id.locationText).text.toString())
        blocker.findViewById<View>(R.id.create).performClick()
        assertTrue(runUntil(10000) { blocker.isFinishing })
        // Delivers the add screen's result to the map, just as the picker's was delivered above.
        shadowOf(map).receiveResult(addIntent, shadowOf(blocker).resultCode, shadowOf(blocker).resultIntent)
        assertTrue(runUntil(10000) { (0 until flags().length()).any { flags().getJSONObject(it).getString("title") == "Roadworks" } })
        // The new marker sits at the picked address's latitude.
        assertTrue(markers().any { (it as Marker).position.latitude == 40.4153 })
        // diego deletes his own flag through its info window: it goes, camila's flag and the users come back
        assertTrue(runUntil(10000) { markers().any { ((it as Marker).tag as? BlockerBean)?.isDeletable == "1" } })
        markers().map { it as Marker }.first { (it.tag as? BlockerBean)?.isDeletable == "1" }.showInfoWindow()
        (com.google.android.gms.maps.GoogleMap::class.java.getDeclaredField("infoWindow").apply { isAccessible = true }.get(map.mMap) as View).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The server must no longer return the deleted flag.
        assertTrue(runUntil(10000) { (0 until flags().length()).none { flags().getJSONObject(it).getString("title") == "Roadworks" } })
        // After the deletion both the other user's flag and user markers must be on the map again.
        assertTrue(runUntil(10000) { markers().any { ((it as Marker).tag as? BlockerBean)?.id == flag } && markers().any { (it as Marker).tag is MapUsersBean } })
        // No marker may remain at the deleted flag's latitude.
        assertTrue(markers().none { (it as Marker).position.latitude == 40.4153 })
    }
}

/**
 * The host's geocoder: Robolectric's answers per Geocoder object, and the app makes a new one for each lookup, so
 * this one answers every lookup of the test with [addresses], as Robolectric's does with its own list.
 */
@Implements(Geocoder::class)
class HostGeocoder {
    /**
     * Ignores the coordinates and returns at most maxResults of the shared list; an empty list
     * means no address was found.
     */
    @Implementation fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses.take(maxResults)
    /**
     * The callback variant hands the same trimmed list to the listener at once.
     */
    @Implementation fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(addresses.take(maxResults))
    /**
     * Name lookups get the same list, whatever the name.
     */
    @Implementation fun getFromLocationName(name: String, maxResults: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(addresses.take(maxResults))

    /**
     * Shared by every Geocoder the app creates; tests set it before triggering a lookup, and boot
     * empties it.
     */
    companion object { var addresses: List<Address> = emptyList() }
}
