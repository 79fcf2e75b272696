/*
 * Backs a fast-scrolling RecyclerView of copied-text entries. It binds each CopyItem's text, date,
 * tag and saved state to a row, and gives its date as the fast-scroll section label. Row actions
 * either run here (copying to the clipboard, confirming deletion) or go to the ItemListener along
 * with the item's timestamp or position. The item list is shared state: insertItem, removeItem,
 * confirmDelete and toggleSave edit it in place, then call notifyDataSetChanged so every row
 * rebinds. Handlers set in onBindViewHolder keep the item and position from that bind, so they
 * stay correct only after such a rebind.
 */
package com.torriren.clipboard.adapter

import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.torriren.clipboard.R
import com.torriren.clipboard.model.CopyItem

class HomeAdapter(private val listener: ItemListener?, private val context: Context, items: List<CopyItem>):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    /**
     * Read-only to callers: the setter is private and only the init block assigns it.
     */
    var items: List<CopyItem> = emptyList()
        private set
    private val inflater: LayoutInflater

    /**
     * Picks the clipboard API by SDK level. On newer devices the text becomes a plain-text clip
     * labelled "Copied Text", which replaces the current primary clip.
     */
    private fun copyToClipboard(context: Context, text: String?) {
        // Legacy clipboard API before Honeycomb
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard: android.text.ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
            clipboard.setText(text)
        } else {
            val clipboard: android.content.ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * Inserts only when the list given to the constructor is an ArrayList. Any exception, from the
     * cast or from a position outside 0..size, is swallowed and nothing changes.
     */
    fun insertItem(position: Int, item: CopyItem) {
        try {
            (items as ArrayList<CopyItem>).add(position, item)
            notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    fun removeItem(position: Int) {
        // An out-of-range position falls back to the first item, and an empty list makes item
        // null, so the !! below throws. The listener hears of the delete before the row is
        // removed.
        val item: CopyItem? = items.getOrElse(position, { items.getOrNull(0) })
        listener?.notifyDeleted(item!!.timestamp, position)
        (items as ArrayList<CopyItem>).removeAt(position)
        notifyDataSetChanged()
    }

    override fun getSectionName(position: Int): String {
        // The fast-scroll bubble shows the row's date, or the first row's date when the position
        // is out of range. It throws if that date is null or the list is empty.
        return items.getOrElse(position, { items.getOrNull(0) })?.date!!
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Nothing changes until the user taps Yes. The position and timestamp are the values captured
     * when the row was last bound.
     */
    fun confirmDelete(context: Context, position: Int, timestamp: Long) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
        alertDialog.setMessage("Do you want to delete this text?")
        alertDialog.setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
            try {
                (items as ArrayList<CopyItem>).removeAt(position)
                // A full rebind, not notifyItemRemoved, so every row's click handlers capture
                // their new positions. If removeAt throws, the listener and the toast are skipped.
                notifyDataSetChanged()
                listener?.notifyDeleted(timestamp, position)
                Toast.makeText(context, "Delete complete!", Toast.LENGTH_SHORT).show()
            } catch (ignored: Exception) {
            }
            // The dialog closes whether or not the delete succeeded.
            dialog.dismiss()
        })
        alertDialog.setNegativeButton("No, thanks!", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }

    /**
     * Flips groupIndex, where 1 marks a saved item: 0 becomes 1, while 1 or any other value
     * becomes 0. The same object is written back, then all rows rebind so the menu title and
     * cellView update.
     */
    fun toggleSave(position: Int) {
        val item: CopyItem? = items.getOrElse(position, { items.getOrNull(0) })
        if (item!!.groupIndex == 0) {
            item.groupIndex = 1
        } else {
            item.groupIndex = 0
        }
        (items as ArrayList<CopyItem>).set(position, item)
        notifyDataSetChanged()
    }

    /**
     * This and the next two methods only forward the text to the listener, and do nothing when it
     * is null.
     */
    fun shareText(content: String) {
        listener?.shareText(content)
    }

    fun translateText(content: String) {
        listener?.translate(content)
    }

    fun openLink(content: String) {
        listener?.openLink(content)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: HomeViewHolder = holder as HomeViewHolder
        val item: CopyItem? = items.getOrElse(position, { items.getOrNull(0) })
        viewHolder.textView.setText(item?.name?.trim())
        viewHolder.dateView.setText(item?.date)
        // The tag view is hidden when the tag is null or empty; for example, tag "" gives GONE.
        if (item?.tag != null && !item.tag.equals("")) {
            viewHolder.tagView.setVisibility(View.VISIBLE)
            viewHolder.tagView.setText(item.tag)
        } else {
            viewHolder.tagView.setVisibility(View.GONE)
        }
        // A new menu is built on every bind, so its click handler always sees this bind's item and
        // position.
        val popupMenu: PopupMenu = PopupMenu(context, viewHolder.copyButton)
        popupMenu.inflate(R.menu.menu_popup)

        viewHolder.copyButton.setOnClickListener(View.OnClickListener {
            copyToClipboard(context, item!!.name)
            Toast.makeText(context, "Copied this content!", Toast.LENGTH_LONG).show()
        })
        // Saved items (groupIndex 1) show cellView and offer unSave; every other value offers
        // Save.
        if (item?.groupIndex == 1) {
            viewHolder.cellView.setVisibility(View.VISIBLE)
            popupMenu.getMenu().findItem(R.id.gim).setTitle("unSave")
        } else {
            viewHolder.cellView.setVisibility(View.GONE)
            popupMenu.getMenu().findItem(R.id.gim).setTitle("Save")
        }
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when(menuItem.itemId){
                R.id.delete -> {
                    confirmDelete(context, position, item!!.timestamp)
                } R.id.gim -> {
                    // Saving goes to the listener with the timestamp and position instead of
                    // calling toggleSave here.
                    listener?.toggleSaveItem(item!!.timestamp, position)
                } R.id.share -> {
                    shareText(item!!.name)
                } R.id.tag -> {
                    listener?.editTag(item!!.timestamp)
                } R.id.translate -> {
                    translateText(item!!.name)
                } R.id.link -> {
                    openLink(item!!.name)
                }
            }
            // Returning true marks every menu click as handled, including ids not listed above.
            true
        }
        // The deleteButton opens the action menu; the actual delete goes through the delete entry
        // and confirmDelete.
        viewHolder.deleteButton.setOnClickListener { popupMenu.show() }
        viewHolder.showLayout.setOnClickListener { listener?.showDetail(item!!) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is one row type, and attachToRoot is false so the RecyclerView adds the view
        // itself.
        return HomeViewHolder(inflater.inflate(R.layout.custom_home, parent, false))
    }

    /**
     * Looks up the child views once per inflated row, so rebinding avoids repeated findViewById
     * calls.
     */
    inner class HomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView
        val dateView: TextView
        val tagView: TextView
        val copyButton: ImageButton
        val deleteButton: ImageButton
        val showLayout: RelativeLayout
        val cellView: View

        init {
            textView = itemView.findViewById(R.id.tex)
            tagView = itemView.findViewById(R.id.tag)
            dateView = itemView.findViewById(R.id.date)
            copyButton = itemView.findViewById(R.id.copy)
            deleteButton = itemView.findViewById(R.id.delete)
            showLayout = itemView.findViewById(R.id.show)
            cellView = itemView.findViewById(R.id.cell)
        }
    }

    init {
        inflater = LayoutInflater.from(context)
        // Keeps the given list object itself, so the in-place edits above also change the caller's
        // list.
        this.items = items
    }
}
