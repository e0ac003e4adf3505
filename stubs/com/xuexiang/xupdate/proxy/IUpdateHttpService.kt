// Stand-in for the XUpdate library.
package com.xuexiang.xupdate.proxy

/** The network the update check uses; the callback is called on the main thread. */
interface IUpdateHttpService {
    fun asyncGet(url: String, params: Map<String, Any>, callBack: Callback)

    interface Callback {
        fun onSuccess(result: String)
        fun onError(throwable: Throwable)
    }
}
