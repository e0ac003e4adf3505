/*
 * A delegate for a CountEntity property. Each read returns whatever todayCountEntity gives at that
 * moment, and each assignment passes the entity to MyApp.update.
 */
package com.jallanex.pedometer.app.step

import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.todayCountEntity
import com.jallanex.pedometer.app.step.dao.CountEntity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CountEntityProxy : ReadWriteProperty<Any, CountEntity> {
    override fun getValue(thisRef: Any, property: KProperty<*>): CountEntity {
        return todayCountEntity()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: CountEntity) {
        MyApp.update(value)
    }

}
