/*
 * Checks that DatabaseHelper keeps queued feed images and report media until each row is deleted
 * by its id. The remaining feeds come back in insertion order, and clearing the report queue
 * leaves the feed queue untouched.
 */
package com.dortevik.dataBase

import com.dortevik.feeds.FeedBean
import com.dortevik.report.ReportMediaBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The local queue that the feed-image and report-media upload services work through. */
@RunWith(RobolectricTestRunner::class)
class UploadQueueTest {
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    @Test
    fun queuedItemsStayUntilTheirLocalRowIsDeleted() {
        db.addFeeds(listOf(FeedBean("7", "f1", "title", "/a.jpg"), FeedBean("7", "f1", "title", "/b.jpg")))
        val feeds = db.getAllRemainingFeeds()
        assertEquals(listOf("/a.jpg", "/b.jpg"), feeds.map { it.imageUri })
        // The id is only filled in when the row is read back, so deletion needs that read first.
        // Deleting the first row leaves just the second image.
        db.deleteFeed(feeds[0].id!!)
        assertEquals(listOf("/b.jpg"), db.getAllRemainingFeeds().map { it.imageUri })

        db.addReports(listOf(ReportMediaBean().apply { reportId = "r9"; mediaType = "1"; mediaUri = "/c.jpg" }))
        val reports = db.getAllRemainingReportMedia()
        db.deleteReport(reports[0].id!!)
        assertEquals(0, db.getAllRemainingReportMedia().size)
        // The one feed still left proves that deleteReport touched only the report-media rows.
        assertEquals(1, db.getAllRemainingFeeds().size)
    }
}
