package com.jallanex.pedometer.app.utils

import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.post
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_SHOW_LOGIN_DIALOG

/**
 * Runs [block] when the user is logged in, otherwise asks for the login dialog.
 */
fun loginCheck(block: () -> Unit) {

    // An empty id counts as logged out; the block is dropped, not queued.
    if (MyApp.userInfoEntity.id.isNotEmpty()) {
        block()
    } else {
        EventSimple(EVENT_SHOW_LOGIN_DIALOG).post()
    }

}
