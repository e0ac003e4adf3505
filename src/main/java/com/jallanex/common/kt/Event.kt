package com.jallanex.common.kt

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.constant.EventThing
import java.util.Collections
import java.util.WeakHashMap

/**
 * One handler of one owner for the events of one type and tag.
 */
private class Subscription(
    val owner: Any,
    val type: Class<*>,
    val tag: String,
    val block: (Any) -> Unit
)

private val subscriptions = ArrayList<Subscription>()

/**
 * Owners whose lifecycle is already watched, so each gets one observer.
 */
private val watchedOwners: MutableSet<LifecycleOwner> =
    Collections.newSetFromMap(WeakHashMap<LifecycleOwner, Boolean>())

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Sends an EventSimple or EventThing to the handlers registered for its tag. Handlers run on the
 * main thread: at once when this is called there, otherwise posted to the main looper.
 */
fun post(event: Any) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        dispatch(event)
    } else {
        mainHandler.post { dispatch(event) }
    }
}

/**
 * Same as post(this).
 */
fun EventSimple.post() {
    post(event = this)
}

/**
 * Runs block for every EventSimple with this tag until the owner is destroyed.
 */
fun LifecycleOwner.registerEventSimple(tag: String, block: (EventSimple) -> Unit) {
    subscribe(this, EventSimple::class.java, tag) { block(it as EventSimple) }
}

/**
 * The form with the owner as first argument; same behaviour as the extension.
 */
@JvmName("registerEventSimpleOf")
fun registerEventSimple(owner: LifecycleOwner, tag: String, block: (EventSimple) -> Unit) {
    owner.registerEventSimple(tag, block)
}

/**
 * Runs block for every EventThing with this tag until the owner is destroyed.
 */
fun LifecycleOwner.registerEventThing(tag: String, block: (EventThing) -> Unit) {
    subscribe(this, EventThing::class.java, tag) { block(it as EventThing) }
}

/**
 * Removes every handler the subscriber registered.
 */
fun unregister(subscriber: Any) {
    synchronized(subscriptions) {
        subscriptions.removeAll { it.owner === subscriber }
    }
}

private fun subscribe(owner: LifecycleOwner, type: Class<*>, tag: String, block: (Any) -> Unit) {
    val lifecycle = owner.lifecycle
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
    synchronized(subscriptions) {
        // One handler per owner and tag: registering again (a recreated view) replaces the old one.
        subscriptions.removeAll { it.owner === owner && it.type == type && it.tag == tag }
        subscriptions.add(Subscription(owner, type, tag, block))
    }
    if (watchedOwners.add(owner)) {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregister(owner)
                    watchedOwners.remove(owner)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }
}

private fun dispatch(event: Any) {
    val tag = when (event) {
        is EventSimple -> event.tag
        is EventThing -> event.tag
        else -> return
    }
    val targets = synchronized(subscriptions) {
        subscriptions.filter { it.type == event.javaClass && it.tag == tag }
    }
    targets.forEach { subscription ->
        // A handler may unregister others while this loop runs; those are skipped.
        val active = synchronized(subscriptions) { subscriptions.contains(subscription) }
        if (active) subscription.block(event)
    }
}
