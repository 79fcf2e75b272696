/*
 * Binds a fixed list of CopyItem entries to simple rows that show the trimmed name and the date,
 * hiding the copy icon for items of type 10. The list is set once in the constructor and never
 * changed here. Each row's click passes its item to the optional ItemClickListener.
 * onCreateViewHolder inflates custom_screen, ScreenViewHolder caches its views, and
 * onBindViewHolder fills them for each position.
 */
package com.torriren.clipboard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torriren.clipboard.R
import com.torriren.clipboard.model.CopyItem

class ScreenAdapter(private val context: Context, items: List<CopyItem>, val listener: ItemListener.ItemClickListener?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Private and assigned only in init, so this adapter offers no way to replace or edit the
     * list.
     */
    private var items: List<CopyItem> = emptyList()
    private val inflater: LayoutInflater

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: ScreenViewHolder = holder as ScreenViewHolder
        // Out-of-range positions fall back to the first item; item is null only when the list is
        // empty.
        val item: CopyItem? = items.getOrElse(position, { items.getOrNull(0) })
        viewHolder.titleView.setText(item?.name?.trim())
        viewHolder.dateView.setText(item?.date)
        // Type 10 hides the copy icon; any other type, or a null item, shows it.
        if (item?.type == 10) {
            viewHolder.copyIcon.setVisibility(View.GONE)
        } else {
            viewHolder.copyIcon.setVisibility(View.VISIBLE)
        }
        // The handler keeps this bind's item, which may be null.
        viewHolder.clickLayout.setOnClickListener(View.OnClickListener { listener?.onItemClick(item) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ScreenViewHolder(inflater.inflate(R.layout.custom_screen, parent, false))
    }

    inner class ScreenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
        val dateView: TextView
        val copyIcon: ImageView
        val clickLayout: LinearLayout

        init {
            titleView = itemView.findViewById(R.id.tit)
            dateView = itemView.findViewById(R.id.date)
            copyIcon = itemView.findViewById(R.id.copy)
            clickLayout = itemView.findViewById(R.id.click)
        }
    }

    init {
        inflater = LayoutInflater.from(context)
        this.items = items
    }
}
