package com.torriren.clipboard.Login

import com.torriren.clipboard.Connectjava.getCj

import com.torriren.clipboard.Connectjava.RetrofitClient

open class ApiProvider{
    fun createService(): getCj {
        return RetrofitClient.getRetrofit().create(getCj::class.java)
    }
}
