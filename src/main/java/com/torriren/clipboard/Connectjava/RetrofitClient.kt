package com.torriren.clipboard.Connectjava

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit rejects a base URL whose path lacks the trailing slash. The setting
     * clipboard.server (a system property) points the app at another server, such as the stand-in
     * of stubs/server.
     */
    private const val BASE_URL = "https://server.example/clipboard/"
    private var retrofit: Retrofit? = null

    /**
     * The client is built on the first call, and later calls reuse it.
     */
    fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty("clipboard.server") ?: BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .build()
        }
        return retrofit!!
    }
}
