/*
 * Synchronizes the local copies with a server in two phases. First it uploads the local copies as
 * JSON pages of 100. Then it deletes the unpinned local copies and downloads and stores the server
 * list. sendPage is the entry point: each page's upload callback calls sendPage for the next page,
 * and a page index past the last one starts startDownload, then downloadCopies, then saveEntries.
 * Database work runs in BackgroundTask objects, network calls use Retrofit callbacks, and progress
 * updates are posted to the main thread through handler.
 */
package com.torriren.clipboard.Helper

import android.os.Handler
import android.os.Looper
import com.background.task.async.BackgroundTask
import com.torriren.clipboard.Connectjava.ClipboardApi
import com.torriren.clipboard.Connectjava.RetrofitClient
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.model.AccountInfo
import com.torriren.clipboard.model.ClipEntry
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.ItemList
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.ceil

class SyncHelper(val db: AppCopyDao) {
    val handler = Handler(Looper.getMainLooper())
    private var api: ClipboardApi? = RetrofitClient.getRetrofit().create(ClipboardApi::class.java)
    /**
     * Receives the number of items processed so far and the total, during both upload and
     * download.
     */
    var progressCallback: ((Int, Int) -> Unit)? = null
    var errorCallback: ((String?) -> Unit)? = null
    var finishCallback: (() -> Unit)? = null
    var emptyCallback: (() -> Unit)? = null
    /**
     * Read from the database on each upload page and sent along with that page in sendContent.
     */
    var userEmail: String = ""

    // Uploads the local copies 100 per page; once no page is left, the server list is fetched.
    fun sendPage(page: Int = 0) {
        object : BackgroundTask() {

            override fun onError(result: String?) {
                super.onError(result)
                errorCallback?.invoke(result)
            }

            @Throws(Exception::class)
            override fun doInBackground(): Any {
                userEmail = db.copyDao.getEmail()!!
                val totalData = db.copyDao.getCopyCount()?.toFloat()
                // With 250 copies, totalPage is ceil(2.5) = 3, so pages 0, 1 and 2 are uploaded
                // and page 3 returns the empty marker. With 0 copies, the first call returns it at
                // once.
                val totalPage: Int = ceil(totalData!! / 100).toInt()
                if (page >= totalPage) {
                    return ""
                }

                // Progress counts across pages: page 2 starts at 200, so its items report 201
                // onward.
                var numberItem = page * 100
                val jsonArray = JSONArray()
                val allData = db.copyDao.getCopiesPage(page * 100, 100)

                for (item in allData) {
                    val jsonObject = JSONObject()
                    jsonObject.put("content", item.name)
                    jsonObject.put("date", item.date)
                    jsonObject.put("tag", item.tag)
                    jsonArray.put(jsonObject)
                    numberItem++
                    val current = numberItem
                    // current holds the count for this item, so each posted update reports its own
                    // value.
                    handler.post { progressCallback?.invoke(current, totalData.toInt()) }
                }
                val result = jsonArray.toString()
                return Result(result, page)
            }

            override fun onResult(result: Any?) {
                super.onResult(result)
                // The empty string marks the end of the upload. emptyCallback fires whenever the
                // upload finishes, not only when there were no copies.
                if (result == "") {
                    emptyCallback?.invoke()
                    startDownload()

                } else {
                    val r = result as Result
                    sendContent(r.result, r.page!!)
                }
            }
        }
    }

    private fun startDownload() {
        object : BackgroundTask() {

            override fun onError(result: String?) {
                super.onError(result)
                errorCallback?.invoke(result)
            }

            @Throws(Exception::class)
            override fun doInBackground(): Any? {
                // Unpinned copies are cleared before the server list arrives, so the download
                // replaces them while pinned ones remain.
                db.copyDao.deleteUnpinned()
                return db.copyDao.getEmail()
            }

            override fun onResult(result: Any?) {
                super.onResult(result)
                // The stored email and the app's package name identify which list to fetch.
                downloadCopies(result.toString(), App.context!!.packageName)
            }
        }
    }

    private fun saveEntries(entries: List<ClipEntry>) {
        var count = 0
        object : BackgroundTask() {
            override fun onError(result: String?) {
                super.onError(result)
                errorCallback?.invoke(result)
            }

            @Throws(Exception::class)
            override fun doInBackground(): Any {
                for (entry in entries) {
                    count++
                    val content = entry.content!!
                    val date = entry.date!!
                    val tag = entry.tag
                    val copyItem = CopyItem(content, date, 1, tag)
                    // An entry already stored with the same content is replaced
                    val existingItems = db.copyDao.countByName(entry.content)!!
                    if(existingItems > 0)
                        db.copyDao.deleteByName(entry.content)

                    // Progress reaches entries.size once the last entry is written, and only then
                    // does onResult call finishCallback.
                    db.copyDao.updateCopy(copyItem)
                    val current = count
                    handler.post { progressCallback?.invoke(current, entries.size) }
                }
                return ""
            }

            override fun onResult(result: Any?) {
                super.onResult(result)
                finishCallback?.invoke()
            }
        }
    }

    fun cancelPending() {
        // Only drops progress updates still queued on the main thread; tasks and network calls
        // already started keep running.
        handler.removeCallbacksAndMessages(null)
    }

    fun downloadCopies(email: String, id: String) {
        val api = this.api
        if (api != null) {
            val call = api.getData(email, id)
            call.enqueue(object : Callback<ItemList> {

                override fun onFailure(call: Call<ItemList>, t: Throwable) {
                    errorCallback?.invoke(t.message)
                }

                override fun onResponse(call: Call<ItemList>, response: Response<ItemList>) {
                    if (response.isSuccessful) {
                        val entries = response.body()!!.items!!
                        // The whole item list goes to saveEntries, which writes it off the main
                        // thread.
                        saveEntries(entries)
                    } else {
                        errorCallback?.invoke("Server error")
                    }
                }
            })
        }
    }


    private fun sendContent(result: String, page: Int) {
        val call = api?.putcontent(result, userEmail, App.context!!.packageName)
        call?.enqueue(object : Callback<AccountInfo> {
            override fun onFailure(call: Call<AccountInfo>?, t: Throwable?) {
                // A failed page upload does not stop the sync; the next page is sent anyway.
                sendPage(page + 1)
            }
            override fun onResponse(call: Call<AccountInfo>?, response: Response<AccountInfo>?) {
                if (response!!.isSuccessful) {
                    val body: AccountInfo = response.body()!!
                    // Only this status stops the chain: errorCallback receives it, and no further
                    // page or download follows.
                    if (body.status != "over 900 items") {
                        sendPage(page + 1)
                    }
                    else
                        errorCallback?.invoke(response.body()?.status)
                }
                else
                    sendPage(page +1)
            }
        })
    }

    /**
     * Carries one page's JSON array text and its index from doInBackground to onResult.
     */
    data class Result(val result: String, val page: Int?)
}
