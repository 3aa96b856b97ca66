/*
 * Drives the feed, comment, notification, push, report and gallery screens under Robolectric as a
 * user would. Results are checked both in the views and in the server's saved store. Other
 * accounts and their content are usually set up directly over HTTP with their login token and id,
 * while the app's signed-in user acts only through clicks, dialogs and results passed back to
 * activities. rows() reads target/server-data/db.json, so the server side is confirmed from the
 * stored data rather than from responses. Much of the work finishes asynchronously, so assertions
 * and the waitFor, row and titles helpers poll through runUntil with time budgets instead of
 * checking once.
 */
package com.dortevik.feeds

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortevik.AppDriver
import com.dortevik.BackendServer
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.AppDriver.signIn
import com.dortevik.AppDriver.start
import com.dortevik.R
import com.dortevik.fcm.MyFirebaseMessagingService
import com.dortevik.feeds.addFeeds.PostFeedActivity
import com.dortevik.feeds.addFeeds.UploadFeedImagesService
import com.dortevik.feeds.feedDetails.FeedDetailsActivity
import com.dortevik.feeds.feedDetails.FeedDetailsDeepLinkActivity
import com.dortevik.feeds.userFeeds.UserFeedsActivity
import com.dortevik.home.HomeActivity
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.myProfile.MyProfileActivity
import com.dortevik.report.ReportActivity
import com.dortevik.report.UploadAttachmentService
import com.dortevik.userGallery.GalleryActivity
import com.dortevik.userGallery.GalleryFullScreenImages
import com.dortevik.utils.SessionMgmt
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.pushnotification.PushNotificationDialog
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Jobs 14, 19-24 and 39 (feeds, report, notifications, push, user gallery), each driven as a user drives it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class FeedJobsTest {
    /**
     * Runs before every test method, so each test begins with its own AppDriver.boot().
     */
    @Before fun boot() = AppDriver.boot()

    @Test
    fun job19_publicAndOwnListsShowTheFeedsAndALikeReachesTheServer() {
        // The other user's feed id is kept so the like can be matched against exactly that feed in
        // the feedLikes table.
        val other = postFeed("mateo@example.com", "Sunset")
        postFeed("sofia@example.com", "Salsa") // before the app signs her in: a sign-in logs other devices out
        // signIn returns the app user's login data; its id is what a feedLikes row must carry as
        // user_id.
        val me = signIn()
        val home = feedsTab()
        // row waits until the public list has a bound row titled Sunset, so the like click lands
        // on a real item.
        val row = row(home, R.id.publicFeedsRecycler, "Sunset")
        row.findViewById<View>(R.id.like_feed).performClick()
        // The like is checked on the server, polling for up to 10 seconds because the request is
        // sent in the background.
        assertTrue(runUntil(10000) { rows("feedLikes").any { it.s("feed_id") == other && it.s("user_id") == me.s("id") } })
        // Page 1 of the pager holds the user's own feeds list, which the lookups below read.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        row(home, R.id.myFeedsRecycler, "Salsa")
        // titles scrolls through every position, so the other user's feed must be absent from the
        // whole own-feeds list, not just from the visible rows.
        assertTrue(titles(home.findViewById(R.id.myFeedsRecycler)).none { it == "Sunset" })
    }

    @Test
    fun job20_aPostedFeedHasItsImageQueuedAndUploadedAndShowsInTheList() {
        signIn()
        val home = feedsTab()
        // The post button is looked up with waitFor because the feeds tab may still be loading
        // when the click is attempted.
        waitFor { home.findViewById<View>(R.id.postFeed) }.performClick()
        val post = follow() as PostFeedActivity
        post.findViewById<EditText>(R.id.feedTitle).setText("Picnic")
        post.findViewById<EditText>(R.id.feedDescription).setText("Lunch")
        post.findViewById<View>(R.id.addImages).performClick()
        // Answers the picker that addImages started for a result, returning OK with a freshly
        // written PNG as if the user had chosen it.
        shadowOf(post).receiveResult(shadowOf(post).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(png()))
        post.findViewById<View>(R.id.postFeedButton).performClick()
        // Posting only queues the image, and Robolectric records service starts without running
        // them, so the upload service is run by hand.
        runService(UploadFeedImagesService::class.java)
        // Both conditions must hold together: the feed row exists and its gallery holds exactly
        // one image, which shows the queued upload was attached to the new feed.
        assertTrue(runUntil(10000) { rows("feeds").any { it.s("title") == "Picnic" && it.getJSONArray("gallery").length() == 1 } })
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        row(home, R.id.myFeedsRecycler, "Picnic")
    }

    @Test
    fun job21_feedDetailsTakesACommentAndALike() {
        val feed = postFeed("mateo@example.com", "Harbor")
        val mateo = login("mateo@example.com")
        // The response's data id of the first comment becomes the parent_id of the next post,
        // making it a reply.
        val calm = JSONObject(post("feeds/addcomment", "user_id=${mateo.s("id")}&feed_id=$feed&comment=Calm", mateo.s("oauth_token"), mateo.s("id")))
        post("feeds/addcomment", "user_id=${mateo.s("id")}&feed_id=$feed&comment=Yes&parent_id=${calm.getJSONObject("data").s("id")}", mateo.s("oauth_token"), mateo.s("id"))
        val me = signIn()
        row(feedsTab(), R.id.publicFeedsRecycler, "Harbor").findViewById<View>(R.id.feedCard).performClick()
        val details = follow() as FeedDetailsActivity
        // The store now holds two comments, but the list is expected to show one, because the
        // reply is not a top-level entry.
        assertTrue(runUntil(10000) { (details.findViewById<RecyclerView>(R.id.commentsRecycler).adapter?.itemCount ?: 0) == 1 })
        details.findViewById<EditText>(R.id.commentEditText).setText("Lovely view")
        details.findViewById<View>(R.id.sendComment).performClick()
        // The comment is confirmed on the server first, and only then is the list expected to grow
        // to two.
        assertTrue(runUntil(10000) { rows("comments").any { it.s("feed_id") == feed && it.s("comment").contains("Lovely") } })
        assertTrue(runUntil(10000) { (details.findViewById<RecyclerView>(R.id.commentsRecycler).adapter?.itemCount ?: 0) == 2 })
        // the label counts comments as the list does, replies aside
        assertEquals("2 " + app.getString(R.string.comments), details.findViewById<TextView>(R.id.commentCount).text.toString())
        details.findViewById<View>(R.id.likeFeed).performClick()
        // The like from the details screen is stored under the app user's id for this feed.
        assertTrue(runUntil(10000) { rows("feedLikes").any { it.s("feed_id") == feed && it.s("user_id") == me.s("id") } })
        // Position 0 is the first comment's row. Its reply button opens a separate replies screen,
        // which follow() returns.
        val comment = waitFor { details.findViewById<RecyclerView>(R.id.commentsRecycler).findViewHolderForAdapterPosition(0) }
        comment.itemView.findViewById<View>(R.id.reply).performClick()
        val replies = follow()
        replies.findViewById<EditText>(R.id.commentEditTextt).setText("Thanks")
        replies.findViewById<View>(R.id.sendCommentt).performClick()
        // A non-empty parent_id proves the text was stored as a reply and not as a new top-level
        // comment.
        assertTrue(runUntil(10000) { rows("comments").any { it.s("feed_id") == feed && it.s("comment") == "Thanks" && it.s("parent_id").isNotEmpty() } })
    }

    @Test
    fun commentGate_unpaidType4GetsThePaymentDialogAndDigitsThePhoneDialog_nothingIsSent() {
        val feed = postFeed("sofia@example.com", "Dunes")
        // This account starts unsubscribed, so pressing send shows a dialog whose positive button
        // leads to PaymentActivity instead of posting.
        signIn("mateo@example.com")
        row(feedsTab(), R.id.publicFeedsRecycler, "Dunes").findViewById<View>(R.id.feedCard).performClick()
        val details = follow() as FeedDetailsActivity
        details.findViewById<EditText>(R.id.commentEditText).setText("Nice")
        details.findViewById<View>(R.id.sendComment).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // The payment screen is started through the application context, so its start is recorded
        // on the app's shadow.
        assertEquals(PaymentActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // With isSubscribed set to "1" the payment gate passes, so the next block can only come
        // from the digits in the text.
        SessionMgmt(app).isSubscribed = "1" // paid, set by test code only
        details.findViewById<EditText>(R.id.commentEditText).setText("call 5550101")
        details.findViewById<View>(R.id.sendComment).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Letting a second and a half pass gives any comment that was going to be sent time to
        // reach the store before the check below.
        runUntil(1500) { false }
        // Neither of the two attempts may have stored a comment on this feed.
        assertTrue(rows("comments").none { it.s("feed_id") == feed })
    }

    @Test
    fun pushPopupType_opensHomeWhichOpensThePopupDialog() {
        signIn()
        SessionMgmt(app).notification_status = "1"
        // Builds and creates the messaging service directly and hands it a message, so nothing has
        // to arrive from the network.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The popup's fields travel inside the nested data object. The whole push is a JSON string
        // under the single key "message".
        val data = JSONObject().put("notification_id", "9").put("notification_title", "Hello").put("relation_details", JSONArray())
            .put("full_name", "Team").put("button_text", "Open").put("id", 1).put("background_color", "#1e88e5")
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .addData("message", JSONObject().put("type", 50).put("message", "Come back").put("data", data).toString()).build())
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // The push sent type 50 as a number, but the notification's saved intent carries it as the
        // string extra "50".
        val open = shown.map { shadowOf(it.contentIntent).savedIntent }.first { it.getStringExtra("type") == "50" }
        // Launching that saved intent acts like tapping the notification. Home then opens the
        // popup, which follow() returns.
        start(open)
        val popup = follow()
        assertEquals(PushNotificationDialog::class.java, popup.javaClass)
        // Half a second gives layout time to measure the image view before its size is checked.
        runUntil(500) { false }
        assertTrue(popup.findViewById<View>(R.id.imgPushNotification).let { it.width > 0 && it.height > 0 }) // the picture has room
    }

    @Test
    fun missedCallPushesOfTwoCallersEachOpenTheirOwnConversation() {
        signIn()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The two pushes differ only in sender_id and full_name, so each notification has to keep
        // its own caller.
        for (caller in listOf("6", "7")) service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .addData("message", JSONObject().put("type", 20).put("message", "Missed call")
                .put("data", JSONObject().put("sender_id", caller).put("full_name", "Caller $caller")).toString()).build())
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // A set containing both ids shows that the second notification did not replace or reuse
        // the first one's receiverId.
        assertEquals(setOf("6", "7"), shown.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("receiverId") }.toSet())
    }

    @Test
    fun aFeedLinkWithoutAFeedClosesItsScreen() {
        signIn()
        // The intent carries no feed, so the deep-link screen must already be finishing right
        // after it starts.
        assertTrue(start(Intent(app, FeedDetailsDeepLinkActivity::class.java)).isFinishing)
    }

    @Test
    fun notificationOfAnImageLikeOpensTheFullScreenImage() {
        val me = signIn()
        // Polls the store until a gallery row belonging to the signed-in user appears, because the
        // like below needs its id.
        val photo = waitFor { rows("gallery").firstOrNull { it.s("user_id") == me.s("id") } }
        val mateo = login("mateo@example.com")
        // Another user likes that photo directly on the server, which gives the owner the
        // notification opened below.
        post("users/photolike", "user_id=${mateo.s("id")}&media_id=${photo.s("id")}&friend_id=${me.s("id")}", mateo.s("oauth_token"), mateo.s("id"))
        // she has visited her own gallery before, which stays open underneath
        waitFor { start(Intent(app, MyProfileActivity::class.java)).findViewById<View>(R.id.gallery) }.performClick()
        assertEquals(GalleryActivity::class.java, follow().javaClass)
        val home = start(Intent(app, HomeActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.notificationNavigation).performClick()
        val list = waitFor { home.findViewById<RecyclerView>(R.id.notificationRecycler) }
        // Position 0 is the newest notification row. Tapping its layout should open the liked
        // image full screen.
        waitFor { list.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.notificationLayout).performClick()
        val full = follow()
        assertEquals(GalleryFullScreenImages::class.java, full.javaClass)
        assertTrue(!full.findViewById<View>(R.id.removeImage).isShown) // the liked photo is shown alone: no delete
    }

    @Test
    fun job22_aUsersNameOpensThatUsersFeeds() {
        postFeed("diego@example.com", "Andes")
        signIn()
        // Tapping the author's name on the public row opens that author's feeds screen.
        row(feedsTab(), R.id.publicFeedsRecycler, "Andes").findViewById<View>(R.id.user_name).performClick()
        val feeds = follow() as UserFeedsActivity
        assertTrue(runUntil(10000) { titles(feeds.findViewById(R.id.userFeedsRecycler)).contains("Andes") })
        // The row's options button must be visible, and clicking it shows a dialog containing the
        // report-and-block view.
        val options = row(feeds, R.id.userFeedsRecycler, "Andes").findViewById<View>(R.id.options)
        assertTrue(options.isShown)
        options.performClick() // the feed's options open the report dialog
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.reportAndBlock).isShown)
    }

    @Test
    fun job23_theNotificationsTabListsOpensAndDeletes() {
        val feed = postFeed("sofia@example.com", "Garden")
        val mateo = login("mateo@example.com")
        // Another user likes the app user's feed through the server, which gives the owner a
        // notification to open and delete.
        post("feeds/likeunlikefeed", "user_id=${mateo.s("id")}&feed_id=$feed&type=1", mateo.s("oauth_token"), mateo.s("id"))
        val me = signIn()
        val home = start(Intent(app, HomeActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.notificationNavigation).performClick()
        val list = waitFor { home.findViewById<RecyclerView>(R.id.notificationRecycler) }
        val item = waitFor { list.findViewHolderForAdapterPosition(0) }
        item.itemView.findViewById<View>(R.id.notificationLayout).performClick()
        val details = follow() as FeedDetailsActivity
        assertEquals("Garden", details.findViewById<TextView>(R.id.feedTitle).text.toString())
        // The delete control sits on the home screen, not on a row, and asks for confirmation
        // first.
        home.findViewById<View>(R.id.delete).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Every notification of this user must be gone from the server, not just the one that was
        // opened.
        assertTrue(runUntil(10000) { rows("notifications").none { it.s("user_id") == me.s("id") } })
    }

    @Test
    fun job23_swipingAwayTheOnlyNotificationDeletesItOnTheServer() {
        val feed = postFeed("lucia@example.com", "Orchard")
        val mateo = login("mateo@example.com")
        post("feeds/likeunlikefeed", "user_id=${mateo.s("id")}&feed_id=$feed&type=1", mateo.s("oauth_token"), mateo.s("id"))
        val me = signIn("lucia@example.com")
        val home = start(Intent(app, HomeActivity::class.java)) as HomeActivity
        home.findViewById<View>(R.id.notificationNavigation).performClick()
        val list = waitFor { home.findViewById<RecyclerView>(R.id.notificationRecycler) }
        val row = waitFor { list.findViewHolderForAdapterPosition(0) }.itemView
        // a finger swipes the row to the left
        val t = SystemClock.uptimeMillis(); val x = list.width * 0.9f; val y = row.top + row.height / 2f
        // Five events 20 ms apart: down at the start, moves 40 px, half the width and 85% of the
        // width to the left, then up at 85%. With 1000 px the finger ends at x 50.
        for ((i, dx) in listOf(0f, -40f, -0.5f * list.width, -0.85f * list.width, -0.85f * list.width).withIndex())
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, when (i) { 0 -> MotionEvent.ACTION_DOWN; 4 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }, x + dx, y, 0))
        // The adapter has to empty once the swipe completes, because this was the only
        // notification.
        assertTrue("the row is swiped away", runUntil(5000) { list.adapter?.itemCount == 0 })
        // the undo bar times out, and the notification is gone from the server
        assertTrue("deleted on the server", runUntil(10000) { rows("notifications").none { it.s("user_id") == me.s("id") } })
    }

    @Test
    fun job24_aTypedFeedPushShowsANotificationThatOpensTheFeed() {
        val feed = postFeed("sofia@example.com", "Beach")
        signIn()
        SessionMgmt(app).notification_status = "1" // the user's Settings switch for notifications
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Real feed details are fetched from the server and sent as feed_Details, so the
        // notification can carry the feed it opens.
        val details = JSONObject(post("feeds/getfeedsdetails", "feed_id=$feed")).getJSONObject("data")
        val push = JSONObject().put("type", 6).put("message", "Mateo liked your feed")
            .put("data", JSONObject().put("feed_Details", details).put("sender_image", ""))
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").addData("message", push.toString()).build())
        // Gives the service two seconds to post its notification before the manager is read.
        runUntil(2000) { false }
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        val opens = shown.map { shadowOf(it.contentIntent).savedIntent }
        // The feedBean extra is a string that must contain the feed's title, and the intent must
        // target FeedDetailsActivity.
        assertTrue(opens.any { it.component?.className == FeedDetailsActivity::class.java.name && it.getStringExtra("feedBean")!!.contains("Beach") })
    }

    @Test
    fun job14_aReportedUserGetsTheReportAndItsImageUploaded() {
        val mateo = login("mateo@example.com")
        signIn()
        // Storage permissions are granted before the report screen starts, ahead of the image
        // pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A user id with type "1" opens the user-report form, whose title is checked next.
        val report = start(Intent(app, ReportActivity::class.java).putExtra("id", mateo.s("id")).putExtra("type", "1"))
        assertEquals(app.getString(R.string.report_user), report.findViewById<TextView>(R.id.titleReport).text.toString())
        // Picks list position 1. The assertion below expects it to be stored as reasons "2".
        report.findViewById<ListView>(R.id.reportTypeList).let { it.performItemClick(it, 1, 1) }
        report.findViewById<EditText>(R.id.reportDescription).setText("Asked for money")
        report.findViewById<View>(R.id.addImage).performClick()
        shadowOf(report).receiveResult(shadowOf(report).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(png()))
        report.findViewById<View>(R.id.submitReport).performClick()
        // Submitting queues the picked image, and UploadAttachmentService is run by hand to send
        // it.
        runService(UploadAttachmentService::class.java)
        // The stored report must point at the reported user, carry reason "2" and have exactly one
        // uploaded file.
        assertTrue(runUntil(10000) { rows("reports").any { it.s("report_id") == mateo.s("id") && it.s("reasons") == "2" && it.getJSONArray("files").length() == 1 } })
    }

    @Test
    fun reportingAFeedSendsATextOnlyReportAndDropsTheFeedFromThePublicList() {
        val feed = postFeed("diego@example.com", "Canyon")
        signIn()
        val home = feedsTab()
        row(home, R.id.publicFeedsRecycler, "Canyon")
        // The extras feed "1" and type "2" open the feed-report form, which hides the image
        // section.
        val report = start(Intent(app, ReportActivity::class.java).putExtra("id", feed).putExtra("feed", "1").putExtra("type", "2"))
        assertEquals(View.GONE, report.findViewById<View>(R.id.addImageLayout).visibility)
        assertEquals("Report feed", report.findViewById<TextView>(R.id.titleReport).text.toString())
        // Picks list position 4, then sends the report without any attachment.
        report.findViewById<ListView>(R.id.reportTypeList).let { it.performItemClick(it, 4, 4) }
        report.findViewById<EditText>(R.id.reportDescription).setText("Spam")
        report.findViewById<View>(R.id.submitReport).performClick()
        // The screen finishes itself once the report has been sent.
        assertTrue(runUntil(10000) { report.isFinishing })
        // A feed report is stored with type "2" and should_block "0".
        assertTrue(runUntil(5000) { rows("reports").any { it.s("report_id") == feed && it.s("type") == "2" && it.s("should_block") == "0" } })
        // The public list that was already open must drop the reported feed without being
        // reopened.
        assertTrue(runUntil(5000) { !titles(home.findViewById(R.id.publicFeedsRecycler)).contains("Canyon") })
    }

    @Test
    fun job39_removingTheFourthImageOfTheGalleryKeepsTheOtherThree() {
        val camila = signIn("camila@example.com")
        // Four paid private images are uploaded over HTTP, so the gallery starts with exactly four
        // entries.
        repeat(4) { uploadPrivateImage(camila) }
        waitFor { start(Intent(app, MyProfileActivity::class.java)).findViewById<View>(R.id.gallery) }.performClick()
        val list = (follow() as GalleryActivity).findViewById<RecyclerView>(R.id.imagesRecycler)
        assertTrue(runUntil(10000) { list.adapter?.itemCount == 4 })
        // Scrolling first makes sure the holder at position 3 is bound before it is looked up.
        list.scrollToPosition(3)
        val full = waitFor { list.findViewHolderForAdapterPosition(3) }.itemView.findViewById<View>(R.id.view).performClick().let { follow() }
        full.findViewById<View>(R.id.removeImage).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // The full-screen pager drops to three pages, and the store keeps three of this user's
        // paid images.
        assertTrue(runUntil(10000) { full.findViewById<ViewPager>(R.id.imagesViewPager).adapter?.count == 3 })
        assertTrue(runUntil(5000) { rows("gallery").count { it.s("user_id") == camila.s("id") && it.s("is_paid") == "1" } == 3 })
    }

    @Test
    fun job39_anImageUploadedThroughTheCropScreenIsLikedByAnotherUserAndRemoved() {
        val mateo = signIn("mateo@example.com")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Reopens the user's own gallery each time it is called, so the same steps work again
        // after switching accounts.
        val ownGallery = { waitFor { start(Intent(app, MyProfileActivity::class.java)).findViewById<View>(R.id.gallery) }.performClick(); follow() as GalleryActivity }
        val gallery = ownGallery()
        gallery.findViewById<View>(R.id.addToGallery).performClick()
        // The add dialog's neutral button leads to an image pick started for a result, which is
        // answered on the next line.
        dialogButton(DialogInterface.BUTTON_NEUTRAL)
        shadowOf(gallery).receiveResult(shadowOf(gallery).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(png()))
        // After the pick, the gallery starts a crop screen for a result. That screen is really
        // started so its save button can be pressed.
        val toCrop = shadowOf(gallery).nextStartedActivityForResult.intent
        val crop = start(toCrop)
        // The save button is found among the window's touchables by its label.
        crop.window.decorView.touchables.first { (it as? Button)?.text == app.getString(R.string.login_crop_save) }.performClick()
        // The crop screen's result code and intent are passed back to the gallery as the answer to
        // its crop request.
        shadowOf(gallery).receiveResult(toCrop, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertTrue(runUntil(10000) { gallery.findViewById<RecyclerView>(R.id.imagesRecycler).adapter?.itemCount == 1 })
        // Re-reads the store on each call, so later checks see uploads and removals as they
        // happen.
        val uploaded = { rows("gallery").filter { it.s("user_id") == mateo.s("id") && it.s("is_paid") == "1" } }
        assertTrue(runUntil(5000) { uploaded().size == 1 })
        // another user likes it, reaching the gallery through his profile
        val me = signIn()
        val profile = start(Intent(app, UserProfileDetailActivity::class.java).putExtra("id", mateo.s("id")))
        // Waiting for the name confirms the profile has loaded before its gallery button is
        // clicked.
        assertTrue(runUntil(10000) { profile.findViewById<TextView>(R.id.mPerformerNameTxt).text.toString() == "Mateo" })
        profile.findViewById<View>(R.id.userGallery).performClick()
        // A local helper that opens the first image of a gallery full screen and returns that
        // screen.
        fun GalleryActivity.openFirst() = waitFor { findViewById<RecyclerView>(R.id.imagesRecycler).findViewHolderForAdapterPosition(0) }
            .itemView.findViewById<View>(R.id.view).performClick().let { follow() as GalleryFullScreenImages }
        val full = (follow() as GalleryActivity).openFirst()
        full.findViewById<View>(R.id.like_layout).performClick()
        // The like must be stored against the id of the image uploaded earlier.
        assertTrue(runUntil(10000) { rows("galleryLikes").any { it.s("user_id") == me.s("id") && it.s("media_id") == uploaded()[0].s("id") } })
        // the like count is drawn beside the like button
        assertTrue(runUntil(5000) { full.findViewById<TextView>(R.id.likeCountText).run { text.startsWith("1 ") && width > 0 } })
        // its owner removes it
        signIn("mateo@example.com")
        // Signed in again as the owner, who opens the same first image and removes it.
        ownGallery().openFirst().findViewById<View>(R.id.removeImage).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Removal has to delete the image on the server, leaving no paid gallery rows for this
        // user.
        assertTrue(runUntil(10000) { uploaded().isEmpty() })
    }

    // ---- helpers ----
    private fun login(email: String) = JSONObject(post("users/login", "email=" + email.replace("@", "%40") + "&password=password1")).getJSONObject("data")

    /** A user posts a feed through the server; returns its id. */
    private fun postFeed(email: String, title: String): String {
        // login form-encodes only the @ of the email. Its data object supplies the id and
        // oauth_token passed to post after the body.
        val u = login(email)
        // The title is put into the form body without encoding, so callers use single plain words.
        return JSONObject(post("feeds/postfeed", "user_id=${u.s("id")}&feed_title=$title&feed_description=text", u.s("oauth_token"), u.s("id"))).s("feed_id")
    }

    /**
     * Reads any key as text and returns an empty string when the key is absent.
     */
    private fun JSONObject.s(key: String) = opt(key)?.toString() ?: ""

    /** A user adds an image to his private gallery, sent as the gallery's upload sends it. */
    private fun uploadPrivateImage(u: JSONObject) {
        // Sends the same multipart request the gallery upload sends, with the form body built by
        // hand.
        val c = URL(BackendServer.url + "api/users/saveUserGalleryNew").openConnection() as HttpURLConnection
        // A boundary taken from nanoTime differs on each call and is very unlikely to occur inside
        // the PNG bytes.
        val b = "part${System.nanoTime()}"
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$b")
        // The token and user id go in headers, just as post receives them as arguments.
        c.setRequestProperty("OAUTH-TOKEN", u.s("oauth_token"))
        c.setRequestProperty("USER-ID", u.s("id"))
        // Each field becomes one part: a boundary line, a disposition header, a blank line, then
        // the value and a CRLF.
        val fields = mapOf("user_id" to u.s("id"), "type" to "1", "is_paid" to "1")
            .map { "--$b\r\nContent-Disposition: form-data; name=\"${it.key}\"\r\n\r\n${it.value}\r\n" }.joinToString("")
        c.outputStream.use {
            // The file part's headers come right after the text fields, and the raw PNG bytes
            // follow.
            it.write((fields + "--$b\r\nContent-Disposition: form-data; name=\"user_gallery\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").toByteArray())
            it.write(File(png().path!!).readBytes())
            // The closing boundary ends with two dashes, which marks the end of the body.
            it.write("\r\n--$b--\r\n".toByteArray())
        }
        // Reading the response completes the request, and an error status makes HttpURLConnection
        // throw here.
        c.inputStream.readBytes()
    }

    /** The rows of a table of the server's saved store. */
    private fun rows(table: String): List<JSONObject> {
        // The relative path is resolved against the working directory the tests run in.
        val file = File("target/server-data/db.json")
        if (!file.isFile) return emptyList()
        // A store that is unreadable or half-written, or has no such table, gives an empty list,
        // so polling callers simply try again.
        val arr = runCatching { JSONObject(file.readText()).optJSONArray(table) }.getOrNull() ?: JSONArray()
        return (0 until arr.length()).map { arr.getJSONObject(it) }
    }

    private fun feedsTab(): HomeActivity {
        val home = start(Intent(app, HomeActivity::class.java)) as HomeActivity
        // Switches the home screen to the feeds tab, which the feed-list lookups need.
        home.findViewById<View>(R.id.feedNavigation).performClick()
        return home
    }

    /**
     * Polls for up to 15 seconds and throws "not reached" if the value is still null after that.
     */
    private fun <T> waitFor(get: () -> T?): T {
        var v: T? = null
        // The value is stored inside the condition, so the non-null result that ended the loop is
        // the one returned.
        runUntil(15000) { v = get(); v != null }
        return v ?: error("not reached")
    }

    /**
     * Scrolls to each position and waits 200 ms so its holder gets bound. Rows that have no holder
     * or title are dropped.
     */
    private fun titles(list: RecyclerView): List<String> = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
        list.scrollToPosition(it); runUntil(200) { false }
        list.findViewHolderForAdapterPosition(it)?.itemView?.let(::titleOf)
    }

    /**
     * Feed rows use either feed_title or feedTitle, depending on the layout, so both ids are
     * tried.
     */
    private fun titleOf(row: View) = (row.findViewById<TextView?>(R.id.feed_title) ?: row.findViewById<TextView?>(R.id.feedTitle))?.text?.toString()

    /** The row of a feed list that shows the given title, once the server's list has arrived. */
    private fun row(screen: Activity, listId: Int, title: String): View = waitFor {
        // Returns null until a bound row shows the title, which keeps waitFor polling while the
        // server's list loads.
        screen.findViewById<RecyclerView>(listId)?.let { l -> (0 until (l.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
            l.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { titleOf(it) == title }
        } }
    }

    private fun dialogButton(which: Int) {
        // Handles both framework and AppCompat dialogs and fails if the latest dialog is neither.
        when (val d = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> d.getButton(which).performClick()
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            else -> error("no dialog: $d")
        }
        // A short pause lets the click's handlers and any follow-up work run.
        runUntil(300) { false }
    }

    private fun png(): Uri {
        // A new file on each call, so every pick has its own URI.
        val f = File(app.cacheDir, "pick${System.nanoTime()}.png")
        // An 8 by 8 opaque PNG, small but a real image for the pickers and uploads.
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(f)
    }

    /** Runs the service the screen started, as the system would. */
    private fun runService(cls: Class<out android.app.Service>) {
        // nextStartedService removes one recorded start per call, and the sequence stops at null.
        // Starts of other classes met on the way are discarded.
        val intent = waitFor { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == cls.name } }
        // An IntentService has its intent handled directly; any other service gets onStartCommand
        // with flags 0 and start id 1.
        if (android.app.IntentService::class.java.isAssignableFrom(cls)) {
            Robolectric.buildIntentService(cls.asSubclass(android.app.IntentService::class.java), intent).create().handleIntent()
        } else {
            Robolectric.buildService(cls, intent).create().startCommand(0, 1)
        }
    }
}
