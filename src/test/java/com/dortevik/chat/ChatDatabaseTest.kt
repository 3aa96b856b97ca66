package com.dortevik.chat

import com.dortevik.chat.database.DatabaseHelper
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat store, which the socket screens and the push service share through DatabaseHelper.getInstance. */
@RunWith(RobolectricTestRunner::class)
class ChatDatabaseTest {
    @Test
    fun aCallerClosingTheSharedDatabaseLeavesItOpenForAnotherMidQuery() {
        val shared = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
        val reading = shared.databaseInReadMode // held by another caller, as the push service's thread does
        assertNull(shared.getLastMessageIdFromDatabase("c1")) // closes the database it got when done
        reading.rawQuery("SELECT count(*) FROM table_conversation", null).use { assertTrue(it.moveToFirst()) }
    }
}
