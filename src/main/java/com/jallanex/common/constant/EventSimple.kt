package com.jallanex.common.constant

/** An event for the registerEventSimple handlers of its tag, with an optional text. */
data class EventSimple(val tag: String, val info: String? = null)
