package com.jallanex.pedometer.viewModel

import androidx.lifecycle.ViewModel
import com.jallanex.libcore.http.RetrofitManagement
import com.jallanex.pedometer.app.model.api.Api
import io.reactivex.disposables.Disposable

open class BaseViewModel:ViewModel() {
    val apiService: Api = RetrofitManagement.getInstance().getService(Api::class.java)

    /**
     * Subscriptions are gathered here through addDispose, and disposed when the view model
     * is cleared.
     */
    val disposables = ArrayList<Disposable>()

    fun addDispose(subscribe: Disposable) {
        disposables.add(subscribe)
    }

    override fun onCleared() {
        disposables.forEach { it.dispose() }
    }
}
