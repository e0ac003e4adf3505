package com.jallanex.common.kt

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.constant.EventThing

private class Subscription(val owner: Any, val type: Class<*>, val tag: String, val block: (Any) -> Unit)

private val subscriptions = ArrayList<Subscription>()

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Sends an EventSimple or EventThing to the handlers of its tag, on the main thread: at once when
 * called there, otherwise posted to the main looper.
 */
fun post(event: Any) {
    if (Looper.myLooper() == Looper.getMainLooper()) dispatch(event) else mainHandler.post { dispatch(event) }
}

fun EventSimple.post() = post(event = this)

/** Runs block for every EventSimple with this tag until the owner is destroyed. */
fun LifecycleOwner.registerEventSimple(tag: String, block: (EventSimple) -> Unit) =
    subscribe(this, EventSimple::class.java, tag) { block(it as EventSimple) }

@JvmName("registerEventSimpleOf")
fun registerEventSimple(owner: LifecycleOwner, tag: String, block: (EventSimple) -> Unit) =
    owner.registerEventSimple(tag, block)

/** Runs block for every EventThing with this tag until the owner is destroyed. */
fun LifecycleOwner.registerEventThing(tag: String, block: (EventThing) -> Unit) =
    subscribe(this, EventThing::class.java, tag) { block(it as EventThing) }

/** Removes every handler the subscriber registered. */
fun unregister(subscriber: Any) {
    synchronized(subscriptions) { subscriptions.removeAll { it.owner === subscriber } }
}

private fun subscribe(owner: LifecycleOwner, type: Class<*>, tag: String, block: (Any) -> Unit) {
    val watched = synchronized(subscriptions) {
        val watched = subscriptions.any { it.owner === owner }
        // One handler per owner and tag: registering again (a recreated view) replaces the old one.
        subscriptions.removeAll { it.owner === owner && it.type == type && it.tag == tag }
        subscriptions.add(Subscription(owner, type, tag, block))
        watched
    }
    if (!watched) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unregister(owner)
        })
    }
}

private fun dispatch(event: Any) {
    val tag = (event as? EventSimple)?.tag ?: (event as? EventThing)?.tag ?: return
    val targets = synchronized(subscriptions) {
        subscriptions.filter { it.type == event.javaClass && it.tag == tag }
    }
    // A handler may unregister others while this runs; those are skipped.
    targets.forEach { if (synchronized(subscriptions) { it in subscriptions }) it.block(event) }
}
