// Stand-in for the XUpdate library (com.xuexiang.xupdate): only the members this app calls.
package com.xuexiang.xupdate.entity

/** Why an update check offered nothing; code is one of the constants below. */
class UpdateError(val code: Int, val detailMsg: String) {
    override fun toString(): String = "update check failed ($code): $detailMsg"

    companion object {
        /** The request failed (network or HTTP error). */
        const val CHECK_NET_REQUEST = 2000
        /** No IUpdateHttpService was configured (XUpdate.get()...init not run). */
        const val CHECK_NO_HTTP_SERVICE = 2001
        /** The answer was not the JSON described in UpdateManager. */
        const val CHECK_PARSE = 2002
        /** The server answered with a non-zero Code. */
        const val CHECK_SERVER_ERROR = 2003
        /** The server knows no version newer than the installed one. */
        const val CHECK_NO_NEW_VERSION = 2004
        /** Wi-Fi only is set and the active network is not Wi-Fi. */
        const val CHECK_NOT_WIFI = 2005
        /** The newer version has no download address, or nothing can open it. */
        const val DOWNLOAD_FAILED = 2006
    }
}
