// Stand-in for a Google account that signed in: its email and photo.
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInAccount(val email: String?, val photoUrl: Uri? = null)
