/*
 * Callbacks that HomeAdapter rows use to hand actions to the host, mostly keyed by item timestamp
 * and position; the nested ItemClickListener serves ScreenAdapter's row click.
 */
package com.torriren.clipboard.adapter

import com.torriren.clipboard.model.CopyItem

interface ItemListener {
    fun showDetail(item: CopyItem)
    fun translate(content: String)
    fun notifyDeleted(timestamp: Long, position: Int)
    fun toggleSaveItem(timestamp: Long, position: Int)
    fun openLink(content: String)
    fun shareText(content: String)
    fun editTag(timestamp: Long)
    interface ItemClickListener {
        fun onItemClick(item: CopyItem?)
    }
}
