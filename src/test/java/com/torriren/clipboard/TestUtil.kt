package com.torriren.clipboard

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import server.ClipboardServer

/** Runs the main looper until cond holds: background tasks post their results to it. */
fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Waits until every background task started so far has delivered its result: they run in turn. */
fun settle() {
    var done = false
    object : com.background.task.async.BackgroundTask() {
        override fun doInBackground(): Any? = null
        override fun onPostExecute() { done = true }
    }
    waitUntil { done }
}

/** Runs block off the main thread, where Room allows queries, and returns its result. */
fun <T> offMain(block: () -> T): T {
    var result: Result<T>? = null
    val thread = Thread { result = runCatching(block) }
    thread.start()
    thread.join()
    return result!!.getOrThrow()
}

/**
 * The stand-in server of stubs/, started once: RetrofitClient keeps the first base URL it reads,
 * so every test that talks to a server uses this one.
 */
object TestServer {
    val server: ClipboardServer by lazy {
        ClipboardServer().start().also { System.setProperty("clipboard.server", it.url) }
    }
}
