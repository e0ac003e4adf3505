package com.jallanex.libcore.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The one HTTP client of the app, shared by Retrofit and the update check.
 */
internal val sharedOkHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()
}

/**
 * Retrofit on HttpConfig.BASE_URL: plain String bodies through the scalars converter, everything
 * else through Gson; interface methods may return RxJava 2 types.
 */
class RetrofitManagement private constructor() {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(HttpConfig.BASE_URL)
        .client(sharedOkHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    private val services = ConcurrentHashMap<Class<*>, Any>()

    /**
     * The implementation of the Retrofit interface clazz, created once.
     */
    fun <T> getService(clazz: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(clazz) { retrofit.create(clazz) as Any } as T
    }

    companion object {
        private val sharedInstance by lazy { RetrofitManagement() }

        @JvmStatic
        fun getInstance(): RetrofitManagement = sharedInstance
    }
}
