package com.torriren.clipboard.Login

import com.torriren.clipboard.model.ClipEntry

/**
 * What LoginPresenter reports back to the Back up & sync screen.
 */
interface LoginView {
    fun showResult(mess: String)
    fun showItems(list: List<ClipEntry>)
    fun showLoading()
    fun showError(mess: String)
    fun showCompletion(mess: String)
}
