/*
 * Robolectric tests of sign-in, sign-out, account removal and SyncHelper uploads against
 * TestServer, reached through ApiProvider's service. setUp resets the database singleton, touches
 * TestServer.server so the server exists, and clears the signed-in GoogleSignIn account. put seeds
 * a server account with clips tagged "server". signIn drives the Login screen through a faked
 * sign-in result and waits for the storage line. Each test uses a different email.
 */
package com.torriren.clipboard.Login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.*
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.torriren.clipboard.*
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.SyncHelper
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.UserInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupSyncTest {
    /**
     * Sent with every server call next to the email.
     */
    private val id = "com.torriren.clipboard"
    private lateinit var dao: com.torriren.clipboard.Dao.CopyDao
    /**
     * Volatile so a write from SyncHelper's error callback is seen by the waitUntil loop.
     */
    @Volatile private var error: String? = null

    @Before fun setUp() {
        AppCopyDao.clearInstance()
        TestServer.server
        GoogleSignIn.account = null
        dao = AppCopyDao.getDatabase(RuntimeEnvironment.getApplication()).copyDao
    }

    /**
     * Registers the account with savePost, then uploads a JSON array of content, date and tag
     * objects, returning the server's status string. It runs offMain because execute is a blocking
     * call.
     */
    private fun put(email: String, vararg texts: String) = offMain {
        val api = ApiProvider().createService()
        api.savePost(email, id).execute()
        val json = JSONArray(texts.map { JSONObject().put("content", it).put("date", "d").put("tag", "server") })
        api.putcontent(json.toString(), email, id).execute().body()!!.status
    }

    private fun signIn(email: String): Login {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        settle() // the account check of onCreate answers before the user can tap
        // The switch stays disabled until an account is signed in.
        assertEquals(false, login.findViewById<Switch>(R.id.check).isEnabled)
        login.findViewById<View>(R.id.sign_in_button).performClick()
        val shadow = shadowOf(login)
        // Answers the sign-in activity that Login launched with RESULT_OK and an intent carrying
        // the email.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("email", email))
        waitUntil { login.findViewById<TextView>(R.id.stored).text.endsWith("items of 900 items used") }
        return login
    }

    /**
     * Presses the positive button of the newest AlertDialog.
     */
    private fun positive() = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(Dialog.BUTTON_POSITIVE).performClick()

    @Test fun signInLoadsServerClipsAndSignOutClearsAccount() {
        // Two server clips must load into the local list and the account must be stored;
        // confirming sign-out then removes the user and disables the switch again.
        put("a@example.com", "one", "two")
        val login = signIn("a@example.com")
        assertEquals(true, login.findViewById<Switch>(R.id.check).isEnabled)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Load data from server success!" }
        assertEquals(listOf("one", "two"), offMain { dao.getAllCopies().map { it.name } })
        assertEquals("a@example.com", offMain { dao.getEmail() })
        login.findViewById<View>(R.id.sign_out_button).performClick()
        positive()
        waitUntil { offMain { dao.countUsers() } == 0 }
        assertEquals(false, login.findViewById<Switch>(R.id.check).isEnabled)
    }

    @Test fun removeAccountNeedsTheCodeThenClearsServer() {
        val login = signIn("r@example.com")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Data not found" }
        // A new account has nothing to load, so "kept" is put on the server to give removal
        // something to clear.
        assertEquals("success", put("r@example.com", "kept"))
        login.findViewById<View>(R.id.remove).performClick()
        positive()
        // After the first confirmation a captcha dialog shows a six-character code. A wrong entry
        // toasts and keeps the dialog open, and the right one clears the local user and the
        // server's items and signs out.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.captcha) != null }
        val captcha = ShadowDialog.getLatestDialog()
        val code = captcha.findViewById<TextView>(R.id.captcha).text.toString()
        assertEquals(6, code.length)
        captcha.findViewById<EditText>(R.id.name).setText("wrong")
        captcha.findViewById<View>(R.id.save).performClick()
        assertEquals("Wrong captcha!", ShadowToast.getTextOfLatestToast())
        assertEquals(true, captcha.isShowing)
        captcha.findViewById<EditText>(R.id.name).setText(code)
        captcha.findViewById<View>(R.id.save).performClick()
        waitUntil { offMain { dao.countUsers() } == 0 }
        assertEquals(0, offMain { ApiProvider().createService().getData("r@example.com", id).execute().body()!!.items!!.size })
        assertEquals(null, GoogleSignIn.getLastSignedInAccount(login))
    }

    @Test fun syncUploadsEveryPageThenMergesServerList() {
        put("s@example.com", "shared", "server only")
        offMain {
            // Server holds "shared" and "server only"; locally there are 150 clips plus "shared"
            // tagged "mine".
            dao.insertUser(UserInfo("s@example.com"))
            repeat(150) { dao.updateCopy(CopyItem("c$it", "d")) }
            dao.updateCopy(CopyItem("shared", "d", 0, "mine"))
        }
        var done = false
        SyncHelper(AppCopyDao.getDatabase(RuntimeEnvironment.getApplication())).apply { finishCallback = { done = true } }.sendPage()
        waitUntil { done }
        // 152 is the 150 local clips, plus "server only", plus a single "shared" that keeps the
        // local tag.
        assertEquals(152, offMain { dao.getCopyCount() })
        assertEquals("mine", offMain { dao.getTagByName("shared") })
        assertEquals(1, offMain { dao.countByName("shared") })
    }

    @Test fun syncStopsWhenServerIsFull() {
        // Fills the server to 900 clips so the upload of "new" is refused with "over 900 items",
        // and the local clip stays, once.
        put("o@example.com", *Array(900) { "s$it" })
        offMain { dao.insertUser(UserInfo("o@example.com")); dao.updateCopy(CopyItem("new", "d")) }
        SyncHelper(AppCopyDao.getDatabase(RuntimeEnvironment.getApplication())).apply { errorCallback = { error = it } }.sendPage()
        waitUntil { error != null }
        assertEquals("over 900 items", error)
        assertEquals(1, offMain { dao.countByName("new") })
    }
}
