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

/** The app's SharedPreferences; the delegates below key a value by its property's name. */
private fun preferences(): SharedPreferences =
    ContextHolder.application.getSharedPreferences(SP_DEFAULT_NAME, Context.MODE_PRIVATE)

private val gson = Gson()

/** A bean stored as JSON (a copy of default until set); setting it posts EventSimple(property name). */
class BeanPreference<T : Any>(private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        gson.fromJson(preferences().getString(property.name, null) ?: gson.toJson(default), default.javaClass)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferences().edit().putString(property.name, gson.toJson(value)).apply()
        post(EventSimple(property.name))
    }
}

/** A value read and written by get and put under the property's name. */
open class SimplePreference<T>(
    private val get: SharedPreferences.(String) -> T,
    private val put: SharedPreferences.Editor.(String, T) -> Unit
) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = preferences().get(property.name)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
        preferences().edit().apply { put(property.name, value) }.apply()
}

object IntPreference : SimplePreference<Int>({ getInt(it, 0) }, { key, value -> putInt(key, value) })

object LongPreference : SimplePreference<Long>({ getLong(it, 0L) }, { key, value -> putLong(key, value) })

object StringPreference : SimplePreference<String>({ getString(it, null) ?: "" }, { key, value -> putString(key, value) })
