// Stand-in for the XUpdate library.
package com.xuexiang.xupdate.entity

/** Why an update check offered nothing. */
class UpdateError(val code: Int, val detailMsg: String) {
    override fun toString(): String = "update check failed ($code): $detailMsg"

    companion object {
        const val CHECK_NET_REQUEST = 2000
        const val CHECK_PARSE = 2002
        /** No version newer than the installed one. */
        const val CHECK_NO_NEW_VERSION = 2004
        const val DOWNLOAD_FAILED = 2006
    }
}
