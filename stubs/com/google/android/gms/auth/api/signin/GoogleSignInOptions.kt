// Stand-in for Google sign-in options: only whether the email is asked for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(val requestsEmail: Boolean) {
    class Builder(options: GoogleSignInOptions) {
        private var email = options.requestsEmail
        fun requestEmail(): Builder { email = true; return this }
        fun build() = GoogleSignInOptions(email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
    }
}
