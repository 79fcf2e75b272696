// Stand-in for Google's sign-in client. The sign-in intent asks for an account; the answer comes
// back as a result intent whose extra "email" names it (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task

class GoogleSignInClient internal constructor(private val context: Context, val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).setPackage(context.packageName)

    fun signOut(): Task<Void> {
        GoogleSignIn.account = null
        return Task(null)
    }

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN"
    }
}
