package com.dortevik.call

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calnelix.bean.CallInvite
import com.dortevik.call.utils.StickyService
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.R
import com.dortevik.chat.Peer
import com.dortevik.chat.activityies.ConversationActivity3
import com.dortevik.chat.chatRow
import com.dortevik.chat.endProcess
import com.dortevik.chat.forgetOldScheduler
import com.dortevik.chat.message
import com.dortevik.chat.texts
import com.dortevik.home.HomeActivity
import com.dortevik.utils.SessionMgmt
import com.twilio.video.ConnectOptions
import com.twilio.video.Room
import com.twilio.video.Video
import java.lang.reflect.Proxy
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class CallJobsTest {
    @Before fun boot() {
        AppDriver.boot()
        forgetOldScheduler()
        endProcess()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA)
    }
    @After fun drop() = endProcess()

    /** The minutes the server holds for a user. */
    private fun minutes(id: String) = Regex("\"purchased_minutes\":\"(\\d+)\"")
        .find(String(Base64.decode(post("users/userdetailsNew", "user_id=$id&login_user_id=$id"), Base64.DEFAULT)))!!.groupValues[1].toInt()

    /** Opens the conversation with a user as the chat list does and presses a call button; returns the call screen. */
    private fun call(email: String, withId: String, name: String, button: Int): Activity {
        message(withId, AppDriver.signIn(email).getString("id"), "Hi")
        chatRow(name).performClick()
        (follow() as ConversationActivity3).findViewById<View>(button).performClick()
        return follow()
    }

    /** The other side's device joining a call's room under its own token. */
    private fun join(roomId: String): Room = Video.connect(app, ConnectOptions.Builder("peer").roomName(roomId).build(),
        Proxy.newProxyInstance(Room.Listener::class.java.classLoader, arrayOf(Room.Listener::class.java)) { _, _, _ -> null } as Room.Listener)

    /** Registers 10 minutes for a user as the store's paid purchase would (each test ends its calls, so the user is free); returns the minutes held. */
    private fun buyMinutes(id: String): Int {
        post("payments/savecallpaymenttrasation", "user_id=$id&transaction_type=5&transaction_id=test-${System.nanoTime()}&purchased_minutes=10")
        return minutes(id)
    }

    /** Job 17: a type-4 user with no minutes sees the no-minutes dialog, the callee is not rung, and cancelling rejects the call. */
    @Test
    fun callerWithoutMinutesSeesTheNoMinutesDialogAndCancelRejects() {
        Peer("1").use { sofia ->
            val screen = call("mateo@example.com", "1", "Sofia", R.id.videoCall)
            assertTrue(screen is TwilioVideoCallActivity)
            val shown = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && app.getString(R.string.no_call_minutes) in texts(it.window!!.decorView) } }
            assertTrue(runUntil(10000) { shown() != null })
            (shown() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            assertTrue(runUntil(5000) { sofia.saw("multipurpose", "reject") })
            assertFalse(sofia.saw("calldata.send"))
            assertEquals(0, minutes("6"))
        }
    }

    /** Job 17: a type-3 caller's voice call reaches a paying callee with minutes and connects; when he hangs up the call ends and the next screen brings the chat socket back. */
    @Test
    fun freeSideCallerConnectsAndTheChatSocketComesBack() {
        buyMinutes("7")
        Peer("7").use { diego ->
            val screen = call("camila@example.com", "7", "Diego", R.id.voiceCall)
            assertTrue(runUntil(10000) { diego.saw("calldata.send", "\"audio\"") })
            val room = join((screen.intent.getSerializableExtra("call_detail") as CallInvite).roomId)
            assertTrue(runUntil(5000) { screen.findViewById<View>(R.id.timeChronometer).visibility == View.VISIBLE })
            room.disconnect()
            assertTrue(runUntil(5000) { screen.isFinishing && diego.saw("friend.offline", "\"3\"") })
            AppDriver.start(Intent(app, HomeActivity::class.java))
            assertTrue(runUntil(10000) { diego.events.indexOfLast { it.startsWith("friend.online") && "\"3\"" in it } > diego.events.indexOfLast { it.startsWith("friend.offline") } })
        }
    }

    /** Job 17: removing the app from recents during a voice call rejects that call's room. */
    @Test
    fun removingTheAppFromRecentsDuringACallRejectsItsRoom() {
        buyMinutes("7")
        Peer("7").use { diego ->
            val screen = call("camila@example.com", "7", "Diego", R.id.voiceCall)
            assertTrue(runUntil(10000) { diego.saw("calldata.send", "\"audio\"") })
            val roomId = (screen.intent.getSerializableExtra("call_detail") as CallInvite).roomId
            val service = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == StickyService::class.java.name }
            Robolectric.buildService(StickyService::class.java, service).create().startCommand(0, 1).get().onTaskRemoved(Intent())
            assertTrue(runUntil(5000) { diego.events.any { it.startsWith("multipurpose ") && "reject" in it && "\"roomId\":\"$roomId\"" in it } })
        }
    }

    /** Job 17: calling a user already rung by another call shows that the callee is busy. */
    @Test
    fun calleeBusyOnAnotherCallIsNamed() {
        buyMinutes("7")
        post("call/roomDetail", "callType=audio&roomId=78&host=" + URLEncoder.encode("{\"id\":\"1\"}", "UTF-8") +
            "&guest=" + URLEncoder.encode("{\"id\":\"7\"}", "UTF-8"))
        try {
            val screen = call("camila@example.com", "7", "Diego", R.id.voiceCall)
            val status = { screen.findViewById<TextView>(R.id.call_status).text.toString() }
            assertTrue(runUntil(10000) { status().endsWith(app.getString(R.string.is_busy_on_other_call)) })
            assertEquals("Diego " + app.getString(R.string.is_busy_on_other_call), status())
            screen.findViewById<View>(R.id.end_call_btn).performClick()
        } finally {
            post("call/reject", "roomId=78")
        }
    }

    /** Job 17: a paying user on the home screen is called, accepts, and the call connects and charges him a minute. */
    @Test
    fun incomingVoiceCallAccepted() {
        val held = buyMinutes("7")
        SessionMgmt(app).keyIsOnline = AppDriver.signIn("diego@example.com").getString("online_status")
        Peer("1").use { sofia ->
            AppDriver.start(Intent(app, HomeActivity::class.java))
            assertTrue(runUntil(10000) { sofia.saw("friend.online", "\"7\"") })
            post("call/roomDetail", "callType=audio&roomId=77&host=" + URLEncoder.encode("{\"id\":\"1\",\"name\":\"Sofia\"}", "UTF-8") +
                "&guest=" + URLEncoder.encode("{\"id\":\"7\"}", "UTF-8"))
            var invite: Intent? = null
            assertTrue(runUntil(10000) { invite = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == TwilioVoiceActivity2::class.java.name }; invite != null })
            val screen = AppDriver.start(invite!!)
            screen.findViewById<View>(R.id.accept_incoming_call_view).performClick()
            join("77")
            assertTrue(runUntil(5000) { screen.findViewById<View>(R.id.timeChronometer).visibility == View.VISIBLE })
            assertTrue(runUntil(10000) { minutes("7") == held - 1 })
            screen.findViewById<View>(R.id.end_call_btn).performClick()
        }
    }

    /** Job 17: with minutes, a video call joins the room; once the callee joins, one minute is charged. */
    @Test
    fun connectedCallChargesAMinute() {
        val held = buyMinutes("7")
        val screen = call("diego@example.com", "2", "Valentina", R.id.videoCall)
        assertTrue(screen is TwilioVideoCallActivity)
        runUntil(3000) { false }
        join((screen.intent.getSerializableExtra("call_detail") as CallInvite).roomId)
        assertTrue(runUntil(10000) { minutes("7") == held - 1 })
        screen.findViewById<View>(R.id.end_call_btn).performClick()
    }

    /** Job 18: the Me tab's call balance opens the plans; a card draws its minutes and price whole; with billing unpaid, continuing adds no minutes. */
    @Test
    fun callPlansFromTheMeTabAndAnUnpaidPurchaseAddsNoMinutes() {
        AppDriver.signIn("mateo@example.com")
        val home = AppDriver.start(Intent(app, HomeActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.meNavigation).performClick()
        val balance = { home.supportFragmentManager.findFragmentByTag("4")?.view?.findViewById<View>(R.id.callBalanceLyt) }
        assertTrue(runUntil(15000) { balance()?.visibility == View.VISIBLE })
        balance()!!.performClick()
        val plans = follow() as CallPlanActivity
        val list = plans.findViewById<RecyclerView>(R.id.planRV)
        assertEquals(6, list.adapter!!.itemCount)
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        AppDriver.shot(plans, "call_plans")
        assertEquals(listOf("30", app.getString(R.string.chat_minutes), "\$16.99"), listOf(R.id.minuteTV, R.id.minuteTextTV, R.id.amountTV).map { drawn(card.findViewById(it)) })
        card.performClick()
        plans.findViewById<View>(R.id.continueBtn).performClick()
        runUntil(2000) { false }
        assertEquals(0, minutes("6"))
    }

    /** What a text view draws whole: its text when it stands on one line within the view's width. */
    private fun drawn(v: TextView) = Rect().let { seen -> v.getGlobalVisibleRect(seen)
        v.text.toString().takeIf { v.layout.lineCount == 1 && v.layout.getLineWidth(0) <= seen.width() - v.totalPaddingLeft - v.totalPaddingRight } }
}
