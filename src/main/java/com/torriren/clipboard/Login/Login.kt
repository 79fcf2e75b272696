/*
 * Runs the backup-and-sync screen, tying Google sign-in to a local user row in AppCopyDao and to
 * server calls made through LoginPresenter, which answers through the LoginView callbacks below.
 * On start, the cached Google account goes to updateSignInState. For a signed-in account,
 * registerAccount stores the user and asks the server to register it and load data, and showItems
 * writes the returned entries into the local database. Account removal is a two-step exchange:
 * confirmRemove asks the server for a code (mode 1), showResult shows it in a captcha dialog, and
 * a correct retype sends it back (mode 0), after which showCompletion signs out. dao, presenter
 * and prefs are set in onCreate, and every later method relies on them.
 */
package com.torriren.clipboard.Login

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.torriren.clipboard.Dao.AppCopyDao
import com.torriren.clipboard.Helper.App
import com.torriren.clipboard.Helper.PreferenceStore
import com.torriren.clipboard.R
import com.torriren.clipboard.model.ClipEntry
import com.torriren.clipboard.model.CopyItem
import com.torriren.clipboard.model.UserInfo

import com.background.task.async.BackgroundTask

import de.hdodenhof.circleimageview.CircleImageView

class Login : AppCompatActivity(),
        LoginView {
    /**
     * Null until onCreate builds it; signIn and signOut force-unwrap it.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Every background task below dereferences this with !!, so it must be set before any of them
     * runs.
     */
    var dao: AppCopyDao? = null
    var presenter: LoginPresenter? = null
    /**
     * Holds the "backup" key, which the switch writes as "visible" or "gone".
     */
    var prefs: PreferenceStore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        presenter= LoginPresenter(this)
        prefs = PreferenceStore(this)
        val backup = prefs!!.getString("backup", "")
        findViewById<Switch>(R.id.check).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs?.putString( "backup", "visible")
            } else {
                prefs?.putString( "backup", "gone")
            }
        }
        // The listener is attached before this, so a real change of state fires it and writes back
        // the same value; an empty or unknown stored value leaves the switch off.
        if(backup=="visible"){
            findViewById<Switch>(R.id.check).isChecked=true
        }else{
            findViewById<Switch>(R.id.check).isChecked=false
        }
        dao = AppCopyDao.getDatabase(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation= 0f
        supportActionBar?.title = "Back up & sync"
        findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
            signIn()
        }
        // Mode 1 in removeAccount only requests a code; nothing is deleted until the code comes
        // back through showResult and is retyped.
        findViewById<Button>(R.id.remove).setOnClickListener {
            showConfirmDialog(this, "WARNING: Removing account will remove all datas from server", "Still remove")
        }
        findViewById<Button>(R.id.sign_out_button).setOnClickListener{
            showSignOutDialog(this) }
        // The email scope is requested because updateSignInState force-unwraps account.email to
        // register the user.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleSignInClient=GoogleSignIn.getClient(this, gso)
        // The backup switch is only usable when an account row exists locally
        object : BackgroundTask(){
            override fun  doInBackground(): Any? {
                val count = dao!!.copyDao.countUsers()!!
                // The answer is inverted: "yes" means no user row exists, which onResult reads as
                // "disable the switch".
                return if(count>0){
                    "no"
                }else{
                    "yes"
                }
            }
            override fun onResult(result: Any?) {
                super.onResult(result)
                if(result.toString()=="yes") {
                    findViewById<Switch>(R.id.check).isEnabled=false
                }else{
                    // Tapping the row flips the switch, which fires its listener and so persists
                    // the preference too.
                    findViewById<RelativeLayout>(R.id.row1).setOnClickListener {
                        if(findViewById<Switch>(R.id.check).isChecked){
                            findViewById<Switch>(R.id.check).isChecked=false
                        }else{
                            findViewById<Switch>(R.id.check).isChecked=true
                        }
                    }
                    // updateSignInState also sets isEnabled, so whichever of the two runs last
                    // decides the state.
                    findViewById<Switch>(R.id.check).isEnabled=true
                }
            }
        }
    }

    /**
     * Runs each time the screen becomes visible; getLastSignedInAccount gives null when nobody is
     * signed in, which resets the UI to the signed-out state.
     */
    public override fun onStart() {
        super.onStart()
        val account = GoogleSignIn.getLastSignedInAccount(this)
        updateSignInState(account)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // This yields a Task even when sign-in failed or was cancelled; handleSignInTask turns
            // the failure into a null account.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInTask(task)
        }
    }

    /**
     * The email is read from the local user table in the background, and the presenter is called
     * in onResult. Mode 1 sends ASK_CODE, and any other mode sends value, the code the user typed.
     */
    private fun removeAccount(mode: Int, value: String) {
        object : BackgroundTask(){
            override fun  doInBackground(): Any? {
                return dao!!.copyDao.getEmail()
            }
            override fun onResult(result: Any?) {
                super.onResult(result)
                if(mode==1){
                    presenter!!.removeUser(result.toString(), LoginPresenter.ASK_CODE)
                }else{
                    presenter!!.removeUser(result.toString(), value)
                }
            }
        }
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, is handled as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun handleSignInTask(task :Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task as ApiException; its status code is logged, and the
            // UI falls back to signed out.
            val account = task.getResult(ApiException::class.java)
            updateSignInState(account)
        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            updateSignInState(null)
        }

    }

    /**
     * Called on every signed-in update, but it acts only while the user table is empty. For
     * example, on the first sign-in the count is 0, so it inserts the row, calls registerUser,
     * returns "yes" and then calls loadData. Later calls see a count of 1 and return "no".
     */
    private fun registerAccount(email: String){
        object : BackgroundTask(){
            /**
             * Set in doInBackground so that onResult can pass the same email to loadData.
             */
            var registered: String? = null
            override fun  doInBackground(): Any? {
                val count = dao!!.copyDao.countUsers()!!
                return if(count>0){
                    "no"
                }else{
                    dao!!.copyDao.insertUser(UserInfo(email))
                    presenter!!.registerUser(email, App.context!!.packageName)
                    registered = email
                    "yes"
                }
            }
            override fun onResult(result: Any?) {
                super.onResult(result)
                if(result.toString()=="yes") {
                    presenter!!.loadData(registered!!, App.context!!.packageName)
                }
            }
        }
    }

    /**
     * Stores the server entries, with content serving as the match key. A local row whose content
     * equals a server entry's content is deleted before the server entry is written, so it gets
     * replaced rather than duplicated.
     */
    private fun saveServerItems(items: List<ClipEntry>) {
        object : BackgroundTask(){
            override fun  doInBackground(): Any? {
                for (item in items){
                    val copyItem = CopyItem(item.content!!, item.date!!, 1, item.tag)
                    val count = dao!!.copyDao.countByName(item.content)!!
                    if(count>0){
                        dao!!.copyDao.deleteByName(item.content)
                    }
                    dao!!.copyDao.updateCopy(copyItem)
                }
                return ""
            }
            /**
             * The spinner shown by showLoading is hidden here, and the success toast comes
             * separately from onResult.
             */
            override fun onPostExecute() {
                super.onPostExecute()
                findViewById<ProgressBar>(R.id.loading).visibility=View.GONE
            }
            override fun onResult(result: Any?) {
                super.onResult(result)
                Toast.makeText(this@Login, "Load data from server success!", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Deletes the local user unconditionally; it is used by signOut.
     */
    private fun clearAccount(){
        object: BackgroundTask(){
            override fun  doInBackground(): Any? {
                dao!!.copyDao.clearUser()
                return ""
            }
        }
    }

    /**
     * Used on every signed-out update, including each onStart with no cached account, so the count
     * check skips the delete when the table is already empty.
     */
    private fun clearAccountIfAny(){
        object: BackgroundTask(){
            override fun  doInBackground(): Any? {
                val count = dao!!.copyDao.countUsers()!!
                if(count>0){
                    dao!!.copyDao.clearUser()
                }
                return ""
            }
        }
    }

    private fun showStoredCount(){
        object: BackgroundTask(){
            override fun  doInBackground(): Any? {
                return dao!!.copyDao.getCopyCount().toString()
            }
            override fun onResult(result: Any?) {
                super.onResult(result)
                val stored = findViewById<TextView>(R.id.stored)
                // The 900 is fixed text: with 12 stored items the label reads "12 items of 900
                // items used".
                stored.text = "$result items of 900 items used"
            }
        }
    }

    private fun signIn() {
        val signInIntent=googleSignInClient!!.signInIntent
        // The result returns through onActivityResult, matched by RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun signOut() {
        // Only the UI reset waits for Google sign-out to finish; the preference reset and the
        // local user delete below start at once.
        googleSignInClient!!.signOut().addOnCompleteListener(this){
            updateSignInState(null)
        }
        prefs?.putString( "backup", "gone")
        clearAccount()
    }

    /**
     * Switches the screen between the signed-in and signed-out layouts, and starts the matching
     * database work for each.
     */
    @SuppressLint("StringFormatInvalid")
    private fun updateSignInState(account: GoogleSignInAccount?) {
        if(account!=null) {
            registerAccount(account.email!!)
            // A missing photo gives null, whose toString is the string "null", so this test picks
            // the bundled placeholder.
            if (account.photoUrl.toString() == "null") {
                findViewById<CircleImageView>(R.id.profile_image).setImageResource(R.drawable.user)
            } else {
                Glide.with(this).load(account.photoUrl.toString())
                        .into(findViewById<CircleImageView>(R.id.profile_image))
            }
            findViewById<TextView>(R.id.email).text = account.email
            findViewById<SignInButton>(R.id.sign_in_button).visibility=View.GONE
            findViewById<LinearLayout>(R.id.infolg).visibility=View.VISIBLE
            findViewById<Button>(R.id.sign_out_button).visibility=View.VISIBLE
            findViewById<Switch>(R.id.check).isEnabled=true
            showStoredCount()
        }else{
            // Removing the local row means the next sign-in goes through registerAccount's
            // first-time path again.
            clearAccountIfAny()
            findViewById<SignInButton>(R.id.sign_in_button).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.infolg).visibility=View.GONE
            findViewById<Button>(R.id.sign_out_button).visibility=View.GONE
            findViewById<Switch>(R.id.check).isEnabled=false
        }

    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * The presenter's message is the code that the user must retype to confirm removal.
     */
    override fun showResult(mess: String) {
        showCaptchaDialog(this, mess)
    }

    fun showCaptchaDialog(context: Context, mess: String) {
        val dialog= Dialog(context)
        val window = dialog.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.captcha_layout)
        val exit = dialog.findViewById<Button>(R.id.exit)
        val save = dialog.findViewById<Button>(R.id.save)
        val captcha = dialog.findViewById<TextView>(R.id.captcha)
        val name = dialog.findViewById<EditText>(R.id.name)
        name.requestFocus()
        captcha.text=mess
        exit.setOnClickListener(){
            dialog.dismiss()
            findViewById<ProgressBar>(R.id.loading).visibility=View.GONE
        }
        save.setOnClickListener(){
            // The match is exact and case-sensitive: if mess is "AB12", typing "ab12" shows "Wrong
            // captcha!".
            if(name.text.toString()=="" || name.text.toString() != mess){
                Toast.makeText(context, "Wrong captcha!", Toast.LENGTH_LONG).show()
            }else{
                // Mode 0 sends the typed code, and the server's reply comes back through
                // showCompletion or showError.
                removeAccount(0, name.text.toString())
                dialog.dismiss()
            }
        }
        // Not cancelable, so only exit or a correct code closes it; exit also hides the spinner.
        dialog.setCancelable(false)
        dialog.show()
    }
    /**
     * Receives the list that loadData fetched after registration.
     */
    override fun showItems(list: List<ClipEntry>) {
        saveServerItems(list)
    }

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.loading).visibility=View.VISIBLE
    }

    override fun showError(mess: String) {
        // Only this message hides the spinner; any other error leaves it as it was.
        if(mess=="Data not found"){
            findViewById<ProgressBar>(R.id.loading).visibility=View.GONE
        }
        Toast.makeText(this, mess, Toast.LENGTH_LONG).show()
    }

    /**
     * Ends a completed removal by signing out, which also clears the local user row and the backup
     * preference.
     */
    override fun showCompletion(mess: String) {
        findViewById<ProgressBar>(R.id.loading).visibility=View.GONE
        Toast.makeText(this, mess, Toast.LENGTH_LONG).show()
        signOut()
    }

    fun showSignOutDialog(context: Context){
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Do you want to sign out?")
        builder.setPositiveButton("Yes"){ dialog, _ ->
            signOut()
            dialog.dismiss()
        }
        // A stateless singleton, so one instance serves as the dismiss handler for every dialog.
        builder.setNegativeButton("No, thanks!", DismissListener)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    fun showConfirmDialog(context: Context, mess: String, buttonText: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(mess)
        // Starts the first step of removal, the mode 1 request for a code.
        builder.setPositiveButton(buttonText) { dialog, _ ->
            removeAccount(1, "")
            dialog.dismiss()
        }
        builder.setNegativeButton("No, thanks!") { dialog, _ ->
            dialog.dismiss()
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    private object DismissListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }

    companion object {
        private const val TAG = "SignInActivity"
        /**
         * Pairs the startActivityForResult call in signIn with the check in onActivityResult.
         */
        private const val RC_SIGN_IN = 9001
    }

}
