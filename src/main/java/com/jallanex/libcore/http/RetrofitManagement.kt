package com.jallanex.libcore.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/** The app's one HTTP client, shared by Retrofit and the update check. */
internal val sharedOkHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()
}

/** Retrofit on HttpConfig.BASE_URL: String bodies as plain text, the rest through Gson, RxJava 2 returns. */
class RetrofitManagement private constructor() {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(HttpConfig.BASE_URL)
        .client(sharedOkHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    fun <T> getService(clazz: Class<T>): T = retrofit.create(clazz)

    companion object {
        private val instance = RetrofitManagement()

        @JvmStatic
        fun getInstance() = instance
    }
}
