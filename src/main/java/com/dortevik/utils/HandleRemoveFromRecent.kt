/*
 * Tears down chat state when the app's task is swiped from recents, then stops the service so it
 * does not outlive the task.
 */
package com.dortevik.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.dortevik.application.ApplicationClass
import com.dortevik.chat.ConversationSingleton
import com.dortevik.chat.socket.BaseApplicationActivty

class HandleRemoveFromRecent : Service() {
    override fun onTaskRemoved(rootIntent: Intent) {
        println("onTaskRemoved called")
        clearConversationId()
        NotificationUtils.clearNotification(this, 2255)
        // The socket is disconnected only when a network manager exists.
        if (BaseApplicationActivty.networkManager != null) {
            BaseApplicationActivty.networkManager.disconnectFromSocket()
        }
        BaseApplicationActivty.mMessageNotificationCount.clear()
        ConversationSingleton.clearConversationInstance()
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    /**
     * A failed cast to ApplicationClass is caught and printed, so the remaining cleanup still
     * runs.
     */
    private fun clearConversationId() {
        try {
            (application as ApplicationClass).conversationId = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Binding is unsupported, so this service only works when started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
