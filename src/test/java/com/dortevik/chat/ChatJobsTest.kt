package com.dortevik.chat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.BackendServer
import com.dortevik.R
import com.dortevik.chat.activityies.ConversationActivity3
import com.dortevik.chat.bean.OnlineFriendStatusBean
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.socket.BaseApplicationActivty
import com.dortevik.home.HomeActivity
import com.dortevik.utils.SessionMgmt
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Another user on the chat socket: a socket.io client of the server's node_modules, run by a small node script that prints each event it gets and emits each "event json" line it is given. */
class Peer(userId: String) : java.io.Closeable {
    val events = CopyOnWriteArrayList<String>()
    private val process: Process

    init {
        val dir = File(generateSequence(File("").absoluteFile) { it.parentFile }.first { File(it, "stubs/server/server.js").isFile }, "stubs/server")
        val js = "const s=require('socket.io-client').io(process.argv[1]);s.on('connect',()=>s.emit('login',{userId:'$userId'}));" +
            "s.onAny((e,p)=>console.log(e+' '+JSON.stringify(p)));setTimeout(()=>process.exit(),90000);" +
            "require('readline').createInterface({input:process.stdin}).on('line',l=>s.emit(l.split(' ')[0],JSON.parse(l.slice(l.indexOf(' ')+1))))"
        process = ProcessBuilder("node", "-e", js, BackendServer.url).directory(dir).redirectErrorStream(true).start()
        Thread { process.inputStream.bufferedReader().forEachLine { events.add(it) } }.apply { isDaemon = true }.start()
        runUntil(10000) { saw("login") }
    }

    fun saw(event: String, text: String = "") = events.any { it.startsWith("$event ") && it.contains(text) }
    fun emit(event: String, payload: JSONObject) = process.outputStream.run { write("$event $payload\n".toByteArray()); flush() }
    override fun close() = process.destroy()
}

/** Runs the JobIntentServices the app has queued on the JobScheduler, as the system does. */
fun runQueuedJobs() {
    val scheduler = app.getSystemService(android.app.job.JobScheduler::class.java)
    for (job in scheduler.allPendingJobs.filter { JobIntentService::class.java.isAssignableFrom(Class.forName(it.service.className)) }) {
        val type = Class.forName(job.service.className).asSubclass(JobIntentService::class.java)
        val service = Robolectric.buildService(type).create().get()
        type.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, Intent())
        scheduler.cancel(job.id)
    }
}

/** Forgets the JobScheduler that JobIntentService keeps from an earlier test's application. */
fun forgetOldScheduler() = (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** What the end of the app's process does to its socket: it closes, and the next start builds the manager anew. */
fun endProcess() { BaseApplicationActivty.networkManager?.disconnectFromSocket(); BaseApplicationActivty.networkManager = null }

/** The text of every TextView shown under a view. */
fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList()
    else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.text?.toString())

/** A text message from one server user to another, as the chat REST path stores it; returns the conversation id. */
fun message(from: String, to: String, body: String): String =
    JSONObject(post("chat/sendMessage", "_id=$from&receiverId=$to&members=$to&body=$body")).getJSONArray("data").getJSONObject(0).getString("conversationId")

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private val seen = CopyOnWriteArrayList<String>()
    @Subscribe fun onFriend(bean: OnlineFriendStatusBean) { if (bean.status == "1") seen.add(bean.friendId) }

    @Before fun boot() { AppDriver.boot(); forgetOldScheduler(); endProcess() }
    @After fun drop() { endProcess(); EventBus.getDefault().unregister(this) }

    /**
     * Job 43: the socket logs the user in, another user's coming online reaches the app, the sync job fills the chat
     * list, a friend online before the list and the conversation open shows there, and a message sent while the chat
     * server can't be reached goes out when the connection returns.
     */
    @Test
    fun socketShowsWhoIsOnlineAndAMessageSentOfflineGoesOutWhenTheConnectionReturns() {
        message("2", "1", "Hola")
        AppDriver.signIn("sofia@example.com")
        EventBus.getDefault().register(this)
        Peer("2").use { valentina ->
            val home = AppDriver.start(Intent(app, HomeActivity::class.java))
            assertTrue(runUntil(15000) { valentina.saw("friend.online", "\"1\"") })
            Peer("3").use { assertTrue(runUntil(10000) { "3" in seen }) }
            val row = chatRow("Valentina", home)
            assertTrue(runUntil(5000) { row.findViewById<View>(R.id.onlineDot).visibility == View.VISIBLE })
            row.performClick()
            val chat = follow() as ConversationActivity3
            assertTrue(runUntil(5000) { chat.findViewById<TextView>(R.id.onlineStatusTxt).text == app.getString(R.string.online) })
            System.setProperty("dortevik.chatUrl", "http://127.0.0.1:1/")
            try {
                send(chat, "Are you there?")
                assertTrue(runUntil(10000) { DatabaseHelper(app).getAllUnSyncedTextMessages("1").isNotEmpty() })
            } finally {
                System.setProperty("dortevik.chatUrl", BackendServer.url)
            }
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            runUntil(2000) { false }
            runQueuedJobs()
            assertTrue(runUntil(10000) { valentina.saw("message.get", "Are you there?") })
        }
    }

    /** Job 15: the chat tab lists the server's conversations; one deleted there stays gone at the next sync, until a newer message. */
    @Test
    fun chatTabListsTheConversationsOfTheServer() {
        message("5", "4", "Buenas")
        AppDriver.signIn("isabella@example.com")
        val home = AppDriver.start(Intent(app, HomeActivity::class.java))
        val row = chatRow("Lucia", home)
        assertTrue("Buenas" in texts(row))
        row.performLongClick()
        home.findViewById<View>(R.id.deleteConversations).performClick()
        assertTrue(runUntil(10000) { !post("chat/connectedUserList", "_id=4").contains("Buenas") })
        assertTrue(post("chat/connectedUserList", "_id=5").contains("Buenas"))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        runUntil(2000) { false }
        runQueuedJobs()
        runUntil(3000) { false }
        assertTrue("Lucia" !in texts(home.findViewById(R.id.conversationUserRecycler)))
        message("5", "4", "Sigues ahi?")
        assertTrue(post("chat/connectedUserList", "_id=4").contains("Sigues ahi?"))
    }

    /**
     * Job 16: the conversation shows the history and a message coming in under one day header, sends a text the server
     * stores and the other user gets, an image (once) and a location, and clears.
     */
    @Test
    fun conversationShowsMessagesSendsATextAnImageAndALocationAndClears() {
        val conversation = message("6", "3", "Hi Camila")
        AppDriver.signIn("camila@example.com")
        Peer("6").use { mateo ->
            chatRow("Mateo").performClick()
            val chat = follow() as ConversationActivity3
            val list = chat.findViewById<RecyclerView>(R.id.conversationRecycler)
            assertTrue(runUntil(10000) { "Hi Camila" in texts(list) && mateo.saw("friend.online", "\"3\"") })
            val hi = Regex("\"_id\":\"(\\w+)\",\"conversationId\"").find(history(conversation, "6"))!!.groupValues[1]
            val reply = post("chat/sendMessage", "_id=6&receiverId=3&members=3&conversationId=$conversation&oldMessageId=$hi&body=Still there")
            mateo.emit("message.send", JSONObject(reply).put("from", "6").put("to", "3"))
            assertTrue(runUntil(10000) { "Still there" in texts(list) })
            assertEquals(1, texts(list).count { it == app.getString(R.string.today) })
            send(chat, "Hello Mateo")
            assertTrue(runUntil(10000) { mateo.saw("message.get", "Hello Mateo") })
            assertTrue(history(conversation, "3").contains("Hello Mateo"))
            // Camila replies with the image to Mateo's message, tapping its quote
            rows(list).first { "Still there" in texts(it) }.findViewById<View>(R.id.reply_layout).performClick()
            chat.findViewById<View>(R.id.attachImage).performClick()
            val photo = File(app.cacheDir, "photo.png")
            photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            assertTrue(runUntil(10000) { mateo.saw("message.get", "image/") })
            runUntil(3000) { false }
            assertEquals(1, Regex("\"mimeType\":\"image/").findAll(history(conversation, "3")).count())
            val quote = rows(list).first { it.findViewById<TextView?>(R.id.reply_msg)?.text?.toString() == "Still there" }
            assertEquals("Mateo", quote.findViewById<TextView>(R.id.swipe_reply_by).text.toString())
            SessionMgmt(app).keyAccuracy = "12.5" // the last fix's accuracy, as the home screen keeps it
            chat.findViewById<View>(R.id.attachLocation).performClick()
            val share = follow()
            assertTrue(runUntil(5000) { "Accurate to 12 meters" in texts(share.findViewById(R.id.mAccuracySectionLyt)) })
            share.findViewById<View>(R.id.shareLocation).performClick()
            assertTrue(runUntil(10000) { mateo.saw("message.get", "\"location\"") })
            chat.findViewById<View>(R.id.moreOptions).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
            assertTrue(runUntil(5000) { !history(conversation, "3").contains("Hello") })
            assertTrue(history(conversation, "6").contains("Hello Mateo"))
            assertEquals(0, texts(list).count { it.contains("Hello Mateo") })
        }
    }

    /** Job 16: the chat profile mutes the conversation and blocks the user, who is told. */
    @Test
    fun chatProfileMutesTheConversationAndBlocksTheUser() {
        message("7", "5", "Hola Lucia")
        AppDriver.signIn("lucia@example.com")
        Peer("7").use { diego ->
            chatRow("Diego").performClick()
            (follow() as ConversationActivity3).findViewById<View>(R.id.receiverNameTxt).performClick()
            val profile = follow()
            profile.findViewById<View>(R.id.mMuteSwitch).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mSubmitBtn).performClick()
            assertTrue(runUntil(10000) { texts(profile.findViewById(R.id.mMuteExpiryDateTxt)).any { it.isNotEmpty() } })
            assertTrue(post("chat/connectedUserList", "_id=5").contains("\"is_mute\":\"1\""))
            profile.findViewById<View>(R.id.view_user_profile).performClick()
            val detail = follow()
            assertTrue(runUntil(10000) { detail.findViewById<View>(R.id.blockUser).isShown })
            detail.findViewById<View>(R.id.blockUser).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(runUntil(10000) { diego.saw("friend.block") && profile.isFinishing })
        }
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    private fun history(conversation: String, user: String) = post("chat/conversationHistory", "_id=$user&conversationId=$conversation")
}

/** Types a text into the conversation and presses send. */
fun send(chat: Activity, text: String) {
    chat.findViewById<EditText>(R.id.messageEdt).setText(text)
    chat.findViewById<View>(R.id.sendBtn).performClick()
}

/** Opens the chat tab of the home screen, lets the sync job run and returns the row of the conversation with the named user. */
fun chatRow(name: String, home: Activity = AppDriver.start(Intent(app, HomeActivity::class.java))): View {
    home.findViewById<View>(R.id.messagesNavigation).performClick()
    assertTrue(runUntil(5000) { home.findViewById<RecyclerView>(R.id.conversationUserRecycler) != null })
    val list = home.findViewById<RecyclerView>(R.id.conversationUserRecycler)
    runQueuedJobs()
    assertTrue(runUntil(10000) { name in texts(list) })
    return (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }
}
