package com.jallanex.common.constant

/**
 * An event identified by its tag that carries a map of values. Posted with post() and received by
 * registerEventThing handlers of the same tag.
 */
data class EventThing(val tag: String, val map: HashMap<String, Any>?)
