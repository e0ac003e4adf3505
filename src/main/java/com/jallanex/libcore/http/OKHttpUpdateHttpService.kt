/*
 * Bridges XUpdate's update check to the shared OkHttp client: asyncGet builds the query URL and
 * enqueues the request, and the reply or error returns through mainHandler.
 */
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

/** XUpdate's network: a GET with the params added to the query; the callback runs on the main thread. */
class OKHttpUpdateHttpService : IUpdateHttpService {

    /**
     * Bound to the main looper, so posts from OkHttp's threads run on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        val builder = HttpUrl.get(url).newBuilder()
        params.forEach { (key, value) -> builder.addQueryParameter(key, value.toString()) }
        sharedOkHttpClient.newCall(Request.Builder().url(builder.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callBack.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status or a missing body becomes the failure result, so each enqueued
                // call reaches exactly one of onSuccess or onError.
                val result = runCatching {
                    // use closes the response even if reading fails.
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for $url")
                        it.body()!!.string()
                    }
                }
                mainHandler.post { result.fold({ callBack.onSuccess(it) }, { callBack.onError(it) }) }
            }
        })
    }
}
