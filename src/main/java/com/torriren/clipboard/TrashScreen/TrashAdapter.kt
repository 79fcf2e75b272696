/*
 * Binds trash entries to custom_trash rows and reports undo and remove taps through two optional
 * callbacks set by the owning screen. Each tap passes the bound item and the holder's current
 * position. The owner then calls removeItem with that position, which shrinks the backing list and
 * animates the row away.
 */
package com.torriren.clipboard.TrashScreen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.R
import com.torriren.clipboard.model.TrashItem

class TrashAdapter(private val context: Context, data: List<TrashItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed as List but mutated in removeItem, so the list passed in must be an ArrayList at
     * runtime.
     */
    private var items: List<TrashItem> = data
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var undoListener: ((TrashItem, Int) -> Unit)? = null
    var removeListener: ((TrashItem, Int) -> Unit)? = null

    fun removeItem(position: Int) {
        (items as ArrayList).removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = inflater.inflate(R.layout.custom_trash, parent, false)
        return TrashViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val trashViewHolder = holder as TrashViewHolder

        // A position outside the list falls back to the first item, or to null when the list is
        // empty.
        val item = when (position) {
            in 0..items.lastIndex -> items[position]
            else -> items.getOrNull(0)
        }

        trashViewHolder.textView.text = item?.name?.trim()
        trashViewHolder.dateView.text = item?.date

        // Make Tag Usable
        item?.tag.let {
            when (it) {
                null, "" -> trashViewHolder.tagView.visibility = View.GONE
                else -> {
                    trashViewHolder.tagView.visibility = View.VISIBLE
                    trashViewHolder.tagView.text = it
                }
            }
        }


        // Undo
        trashViewHolder.undoButton.setOnClickListener {
            undoListener?.let {
                // item is null only for an empty list, where this throws; the position is the row's
                // current one, as rows above it may have been removed since binding.
                it(item!!, holder.bindingAdapterPosition)
            }
        }

        // Remove Permanent
        trashViewHolder.removeButton.setOnClickListener {
            removeListener?.let {
                // The activity maps this callback to permanent deletion.
                it(item!!, holder.bindingAdapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class TrashViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tex)
        val dateView: TextView = itemView.findViewById(R.id.date)
        val tagView: TextView = itemView.findViewById(R.id.tag)
        val undoButton: ImageButton = itemView.findViewById(R.id.undo)
        val removeButton: ImageButton = itemView.findViewById(R.id.remove)
    }
}
