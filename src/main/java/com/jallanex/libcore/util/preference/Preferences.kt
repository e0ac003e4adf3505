package com.jallanex.libcore.util.preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.post
import com.jallanex.libcore.base.ContextHolder
import com.jallanex.libcore.base.SP_DEFAULT_NAME
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's SharedPreferences (SP_DEFAULT_NAME); every delegate below keys its value by the
 * property's name.
 */
private fun preferences(): SharedPreferences =
    ContextHolder.application.getSharedPreferences(SP_DEFAULT_NAME, Context.MODE_PRIVATE)

private val gson = Gson()

/**
 * A bean stored as JSON. Reading gives the stored bean, or a copy of default when none is stored;
 * setting stores it and posts EventSimple(property name).
 */
class BeanPreference<T : Any>(private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val json = preferences().getString(property.name, null) ?: gson.toJson(default)
        return try {
            gson.fromJson(json, default.javaClass) ?: default
        } catch (e: RuntimeException) {
            default
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferences().edit().putString(property.name, gson.toJson(value)).apply()
        post(EventSimple(property.name))
    }
}

/** An Int, 0 until set. */
object IntPreference : ReadWriteProperty<Any?, Int> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int =
        preferences().getInt(property.name, 0)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        preferences().edit().putInt(property.name, value).apply()
    }
}

/** A Long, 0 until set. */
object LongPreference : ReadWriteProperty<Any?, Long> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long =
        preferences().getLong(property.name, 0L)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
        preferences().edit().putLong(property.name, value).apply()
    }
}

/** A String, "" until set. */
object StringPreference : ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
        preferences().getString(property.name, null) ?: ""

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        preferences().edit().putString(property.name, value).apply()
    }
}
