// Stand-in for Google Play services' Task (sign-in is not rebuilt here): an already finished task.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T>(private val result: T?, private val error: Exception? = null) {
    fun <X : Throwable> getResult(type: Class<X>): T? {
        if (error != null) throw error
        return result
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        activity.runOnUiThread { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
