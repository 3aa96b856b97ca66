package com.dortevik.chat

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.shadows.ShadowPopupMenu

/** Another user on the chat socket: a socket.io client of the server's node_modules, run by a small node script that prints each event it gets. */
class Peer(userId: String) : java.io.Closeable {
    val events = CopyOnWriteArrayList<String>()
    private val process: Process

    init {
        val dir = File(generateSequence(File("").absoluteFile) { it.parentFile }.first { File(it, "stubs/server/server.js").isFile }, "stubs/server")
        val js = "const s=require('socket.io-client').io(process.argv[1]);s.on('connect',()=>s.emit('login',{userId:'$userId'}));" +
            "s.onAny((e,p)=>console.log(e+' '+JSON.stringify(p)));setTimeout(()=>process.exit(),90000)"
        process = ProcessBuilder("node", "-e", js, BackendServer.url).directory(dir).redirectErrorStream(true).start()
        Thread { process.inputStream.bufferedReader().forEachLine { events.add(it) } }.apply { isDaemon = true }.start()
        runUntil(10000) { saw("login") }
    }

    fun saw(event: String, text: String = "") = events.any { it.startsWith("$event ") && it.contains(text) }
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

/** The text of every TextView under a view. */
fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.text?.toString())

/** A text message from one server user to another, as the chat REST path stores it; returns the conversation id. */
fun message(from: String, to: String, body: String): String =
    JSONObject(post("chat/sendMessage", "_id=$from&receiverId=$to&members=$to&body=$body")).getJSONArray("data").getJSONObject(0).getString("conversationId")

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private val seen = CopyOnWriteArrayList<String>()
    @Subscribe fun onFriend(bean: OnlineFriendStatusBean) { if (bean.status == "1") seen.add(bean.friendId) }

    @Before fun boot() { AppDriver.boot(); forgetOldScheduler() }
    @After fun drop() { BaseApplicationActivty.networkManager?.disconnectFromSocket(); EventBus.getDefault().unregister(this) }

    /** Job 43: the socket logs the user in, another user's coming online reaches the app, and the sync job fills the chat DB. */
    @Test
    fun socketLogsInSeesAUserComeOnlineAndTheSyncFillsTheChatDatabase() {
        val conversation = message("2", "1", "Hola")
        AppDriver.signIn("sofia@example.com")
        EventBus.getDefault().register(this)
        Peer("2").use { watcher ->
            AppDriver.start(Intent(app, HomeActivity::class.java))
            assertTrue(runUntil(15000) { watcher.saw("friend.online", "\"1\"") })
            Peer("3").use { assertTrue(runUntil(10000) { "3" in seen }) }
        }
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        runUntil(2000) { false }
        runQueuedJobs()
        DatabaseHelper(app).allUsers.use { c ->
            val ids = generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("conversation_id")) else null }.toList()
            assertTrue(ids.toString(), conversation in ids)
        }
    }

    /** Job 15: the chat tab lists the server's conversations. */
    @Test
    fun chatTabListsTheConversationsOfTheServer() {
        message("5", "4", "Buenas")
        AppDriver.signIn("isabella@example.com")
        val home = AppDriver.start(Intent(app, HomeActivity::class.java))
        home.findViewById<View>(R.id.messagesNavigation).performClick()
        assertTrue(runUntil(5000) { home.findViewById<RecyclerView>(R.id.conversationUserRecycler) != null })
        val list = home.findViewById<RecyclerView>(R.id.conversationUserRecycler)
        runQueuedJobs()
        assertTrue("${list.adapter?.itemCount} ${list.childCount} ${list.height} ${texts(list)}", runUntil(10000) { "Lucia" in texts(list) })
        assertTrue("Buenas" in texts(list))
    }

    /** Job 16: the conversation loads the history, sends a text the server stores and the other user gets, and clears. */
    @Test
    fun conversationLoadsHistorySendsATextAndClears() {
        val conversation = message("6", "3", "Hi Camila")
        AppDriver.signIn("camila@example.com")
        Peer("6").use { mateo ->
            val chat = AppDriver.start(Intent(app, ConversationActivity3::class.java).putExtra("receiverId", "6")
                .putExtra("receiverName", "Mateo").putExtra("conversationId", conversation).putExtra("receiverType", "4").putExtra("isPaid", "false"))
            val list = chat.findViewById<RecyclerView>(R.id.conversationRecycler)
            assertTrue("${list.adapter?.itemCount} ${list.childCount} ${list.height} ${texts(list)}", runUntil(10000) { "Hi Camila" in texts(list) })
            chat.findViewById<EditText>(R.id.messageEdt).setText("Hello Mateo")
            chat.findViewById<View>(R.id.sendBtn).performClick()
            assertTrue(runUntil(10000) { mateo.saw("message.get", "Hello Mateo") })
            assertTrue(history(conversation, "3").contains("Hello Mateo"))
            chat.findViewById<View>(R.id.moreOptions).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
            assertTrue(runUntil(5000) { !history(conversation, "3").contains("Hello") })
            assertTrue(history(conversation, "6").contains("Hello Mateo"))
            assertEquals(0, texts(list).count { it.contains("Hello Mateo") })
        }
    }

    private fun history(conversation: String, user: String) = post("chat/conversationHistory", "_id=$user&conversationId=$conversation")
}
