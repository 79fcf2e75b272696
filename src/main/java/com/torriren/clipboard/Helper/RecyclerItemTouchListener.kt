/*
 * Turns taps and long presses on RecyclerView rows into click and long-click callbacks that carry
 * the row's view and adapter position. Every intercepted event goes through a GestureDetector. A
 * completed single tap makes onInterceptTouchEvent report a click for the child under the finger.
 * A long press is resolved inside the detector's own callback. The listener never claims the
 * gesture, so rows and scrolling still get their events.
 */
package com.torriren.clipboard.Helper

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemTouchListener(context: Context, recyclerView: RecyclerView, private val listener: ItemClickListener?) : RecyclerView.OnItemTouchListener {
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here is what makes gestureDetector.onTouchEvent report the tap-up event
        // as a click.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // The child is looked up again from the long-press coordinates, since this runs
            // outside onInterceptTouchEvent.
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null && listener != null) {
                listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y)
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child))
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }
}
