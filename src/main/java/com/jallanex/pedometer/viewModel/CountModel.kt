/*
 * Exposes today's count entity as LiveData from the app database; the date string is taken once,
 * when the model is created.
 */
package com.jallanex.pedometer.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.todayString
import com.jallanex.pedometer.app.step.dao.CountEntity

class CountModel : ViewModel() {
    val countEntity: LiveData<CountEntity?> = MyApp.appDatabase.countDao()
        .queryLiveDataCountByDate(todayString())
}
