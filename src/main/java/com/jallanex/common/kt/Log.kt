package com.jallanex.common.kt

// Logging output is disabled; only the receiver's string form is computed.
fun <T> T.debugLogInfo(block: () -> String = { "debugLogInfo" }) {
    // The string result is discarded, so only toString side effects remain.
    toString()
}
