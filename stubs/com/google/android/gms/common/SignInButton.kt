// Stand-in for Google's SignInButton: a plain button labelled "Sign in".
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

class SignInButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    init {
        text = "Sign in"
    }
}
