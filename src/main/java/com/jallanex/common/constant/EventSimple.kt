package com.jallanex.common.constant

/**
 * An event identified by its tag, with an optional text payload. Posted with post() and received
 * by registerEventSimple handlers of the same tag.
 */
data class EventSimple(val tag: String, val info: String? = null)
