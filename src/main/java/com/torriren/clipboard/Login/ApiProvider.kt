/*
 * Builds the ClipboardApi service from the shared Retrofit instance that RetrofitClient supplies.
 */
package com.torriren.clipboard.Login

import com.torriren.clipboard.Connectjava.ClipboardApi

import com.torriren.clipboard.Connectjava.RetrofitClient

open class ApiProvider{
    fun createService(): ClipboardApi {
        return RetrofitClient.getRetrofit().create(ClipboardApi::class.java)
    }
}
