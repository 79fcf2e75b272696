package app.rating

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import app.R

class RatingDialog(context: Context, val listener: ClickListener) : Dialog(context) {

    private var iconView: ImageView? = null

    init {
        // Must run before setContentView; the framework rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog_rating)
        window?.setBackgroundDrawableResource(R.drawable.border)
        initViews()
    }

    /** Set up views for the dialog */
    private fun initViews() {
        val okButton = findViewById<View>(R.id.ok)
        val noButton = findViewById<View>(R.id.no)
        iconView = findViewById(R.id.icon)
        val contentView = findViewById<TextView>(R.id.content)

        // Set up listeners
        // Close the dialog and report acceptance
        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dismissed before the listener is notified, so the callback always runs with this
                // dialog already closing.
                dismiss()
                listener.onAccept()
            }
        })

        // Close the dialog and report decline
        noButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                listener.onDecline()
            }
        })
    }

    /** Set the icon in the dialog */
    fun setIconResource(iconRes: Int) {
        // Does nothing if the layout has no view with this id, since iconView then stays null.
        iconView?.setImageResource(iconRes)
    }

    /** Listener for events in the Dialog */
    interface ClickListener {
        fun onDecline()
        fun onAccept()
    }
}
