package com.dortevik.call

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calnelix.bean.CallInvite
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.R
import com.dortevik.chat.Peer
import com.dortevik.chat.activityies.ConversationActivity3
import com.dortevik.chat.message
import com.dortevik.chat.socket.BaseApplicationActivty
import com.dortevik.chat.texts
import com.twilio.video.ConnectOptions
import com.twilio.video.Room
import com.twilio.video.Video
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    @Before fun boot() {
        AppDriver.boot()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA)
    }
    @After fun drop() { BaseApplicationActivty.networkManager?.disconnectFromSocket() }

    /** The minutes the server holds for a user. */
    private fun minutes(id: String) = Regex("\"purchased_minutes\":\"(\\d+)\"")
        .find(String(Base64.decode(post("users/userdetailsNew", "user_id=$id&login_user_id=$id"), Base64.DEFAULT)))!!.groupValues[1].toInt()

    /** Opens the conversation with a user as the chat list does and presses a call button; returns the call screen. */
    private fun call(email: String, withId: String, name: String, button: Int): Activity {
        val conversation = message(withId, AppDriver.signIn(email).getString("id"), "Hi")
        val chat = AppDriver.start(Intent(app, ConversationActivity3::class.java).putExtra("receiverId", withId)
            .putExtra("receiverName", name).putExtra("conversationId", conversation).putExtra("receiverType", "3"))
        chat.findViewById<View>(button).performClick()
        return follow()
    }

    /** Job 17: a type-4 user with no minutes asks for a room, the callee is rung, and the caller sees the no-minutes dialog. */
    @Test
    fun callerWithoutMinutesRingsTheCalleeButSeesTheNoMinutesDialog() {
        Peer("1").use { sofia ->
            val screen = call("mateo@example.com", "1", "Sofia", R.id.voiceCall)
            assertTrue(screen is TwilioVoiceActivity2)
            assertTrue(runUntil(10000) { sofia.saw("calldata.send", "\"audio\"") })
            assertTrue(runUntil(5000) { ShadowDialog.getShownDialogs().any { it.isShowing && app.getString(R.string.no_call_minutes) in texts(it.window!!.decorView) } })
            assertEquals(0, minutes("6"))
        }
    }

    /** Job 17: with minutes, a video call joins the room; once the callee joins, one minute is charged. */
    @Test
    fun connectedCallChargesAMinute() {
        post("payments/savecallpaymenttrasation", "user_id=7&transaction_type=5&transaction_id=test-7&purchased_minutes=10")
        val screen = call("diego@example.com", "2", "Valentina", R.id.videoCall)
        assertTrue(screen is TwilioVideoCallActivity)
        val invite = screen.intent.getSerializableExtra("call_detail") as CallInvite
        runUntil(3000) { false }
        val listener = Proxy.newProxyInstance(Room.Listener::class.java.classLoader, arrayOf(Room.Listener::class.java)) { _, _, _ -> null } as Room.Listener
        Video.connect(app, ConnectOptions.Builder("valentina").roomName(invite.roomId).build(), listener)
        assertTrue(runUntil(10000) { minutes("7") == 9 })
    }

    /** Job 18: the plans are listed; with billing unpaid, continuing adds no minutes. */
    @Test
    fun callPlansListAndAnUnpaidPurchaseAddsNoMinutes() {
        AppDriver.signIn("mateo@example.com")
        val plans = AppDriver.start(Intent(app, CallPlanActivity::class.java))
        val list = plans.findViewById<RecyclerView>(R.id.planRV)
        assertEquals(6, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        plans.findViewById<View>(R.id.continueBtn).performClick()
        runUntil(2000) { false }
        assertEquals(0, minutes("6"))
    }
}
