package com.jallanex.common.constant

/** An event for the registerEventThing handlers of its tag, carrying a map of values. */
data class EventThing(val tag: String, val map: HashMap<String, Any>?)
