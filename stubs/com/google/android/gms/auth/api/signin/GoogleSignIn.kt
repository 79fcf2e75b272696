// Stand-in for Google sign-in (no Google service is reached): the account comes from the sign-in
// result intent's extra "email" and is remembered until GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    @Volatile
    internal var account: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account

    /** A result without an email is a cancelled sign-in (status 12501). */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email") ?: return Task(null, ApiException(12501))
        account = GoogleSignInAccount(email)
        return Task(account)
    }
}
