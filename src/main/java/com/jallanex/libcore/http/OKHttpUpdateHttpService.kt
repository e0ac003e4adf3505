package com.jallanex.libcore.http

import android.os.Handler
import android.os.Looper
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * XUpdate's network over OkHttp: a GET with the params appended to the URL's query. The callback
 * runs on the main thread.
 */
class OKHttpUpdateHttpService : IUpdateHttpService {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        val httpUrl = HttpUrl.parse(url)
        if (httpUrl == null) {
            callBack.onError(IllegalArgumentException("Bad URL: $url"))
            return
        }
        val builder = httpUrl.newBuilder()
        params.forEach { (key, value) -> builder.addQueryParameter(key, value.toString()) }
        val request = Request.Builder().url(builder.build()).get().build()
        sharedOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callBack.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use {
                        if (it.isSuccessful) Result.success(it.body()?.string() ?: "")
                        else Result.failure(IOException("HTTP ${it.code()} for $url"))
                    }
                } catch (e: IOException) {
                    Result.failure(e)
                }
                mainHandler.post {
                    result.fold({ callBack.onSuccess(it) }, { callBack.onError(it) })
                }
            }
        })
    }
}
