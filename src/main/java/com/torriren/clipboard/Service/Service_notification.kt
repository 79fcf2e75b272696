package com.torriren.clipboard.Service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class Service_notification : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    companion object {
        private var running = false

        fun isRunning(): Boolean = running
    }
}
