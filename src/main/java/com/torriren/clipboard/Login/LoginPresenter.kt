package com.torriren.clipboard.Login

import android.os.Handler
import android.os.Looper
import com.torriren.clipboard.Helper.App
import com.torriren.clipboard.model.AccountInfo
import com.torriren.clipboard.model.ItemList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Talks to the back-up server for the Back up & sync screen. Retrofit may answer on its own
 * threads, so every report to the view is posted to the main thread.
 */
class LoginPresenter(private val view: LoginView) {
    private val handler = Handler(Looper.getMainLooper())
    private val api = ApiProvider().createService()

    // Registers the account (login.php). Login calls it from doInBackground, so it waits for the
    // answer there and loadData, which follows, finds the account registered.
    fun registerUser(email: String, id: String) {
        try {
            api.savePost(email, id).execute()
        } catch (e: IOException) {
            handler.post { view.showError(e.message ?: "Network error") }
        }
    }

    fun loadData(email: String, id: String) {
        handler.post { view.showLoading() }
        api.getData(email, id).enqueue(object : Callback<ItemList> {
            override fun onFailure(call: Call<ItemList>, t: Throwable) {
                handler.post { view.showError(t.message ?: "Network error") }
            }

            override fun onResponse(call: Call<ItemList>, response: Response<ItemList>) {
                val items = response.body()?.items
                handler.post {
                    when {
                        !response.isSuccessful -> view.showError("Server error")
                        items.isNullOrEmpty() -> view.showError("Data not found")
                        else -> view.showItems(items)
                    }
                }
            }
        })
    }

    // With ASK_CODE a new confirmation code is shown; any other value is the code Login checked,
    // and the account is removed from the server (remove.php).
    fun removeUser(email: String, value: String) {
        handler.post { view.showLoading() }
        if (value == ASK_CODE) {
            val code = (1..6).map { CODE_CHARS.random() }.joinToString("")
            handler.post { view.showResult(code) }
            return
        }
        api.removeuser(email, App.context!!.packageName).enqueue(object : Callback<AccountInfo> {
            override fun onFailure(call: Call<AccountInfo>, t: Throwable) {
                handler.post { view.showError(t.message ?: "Network error") }
            }

            override fun onResponse(call: Call<AccountInfo>, response: Response<AccountInfo>) {
                handler.post {
                    if (response.isSuccessful) view.showCompletion("All data of $email removed from server")
                    else view.showError("Server error")
                }
            }
        })
    }

    companion object {
        const val ASK_CODE = "fgbd463"
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}
