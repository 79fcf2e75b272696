package com.background.task.async

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * A task that starts when it is constructed: onPreExecute on the main thread, doInBackground on
 * the background thread that all tasks share in turn, then on the main thread onResult with what
 * it returned, or onError with the message of what it threw, and onPostExecute last.
 */
abstract class BackgroundTask {
    init {
        // Posted, so that the subclass is fully constructed before any callback runs.
        handler.post {
            onPreExecute()
            executor.execute {
                try {
                    val result = doInBackground()
                    handler.post { onResult(result); onPostExecute() }
                } catch (e: Exception) {
                    handler.post { onError(e.message); onPostExecute() }
                }
            }
        }
    }

    open fun onPreExecute() {}

    @Throws(Exception::class)
    abstract fun doInBackground(): Any?

    open fun onResult(o: Any?) {}

    open fun onError(message: String?) {}

    open fun onPostExecute() {}

    companion object {
        private val handler = Handler(Looper.getMainLooper())
        private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "BackgroundTask").apply { isDaemon = true } }
    }
}
