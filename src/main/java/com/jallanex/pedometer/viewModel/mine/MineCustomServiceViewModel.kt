/*
 * Sends a customer-service chat message and loads the current user's message history through the
 * API service, publishing results to LiveData for observers. postMessage turns each declared field
 * of ChatEntity into a string-to-string request map and posts it. getMessage fetches by
 * MyApp.userInfoEntity.id. Both subscriptions go through addDispose.
 */
package com.jallanex.pedometer.viewModel.mine

import androidx.lifecycle.MutableLiveData
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.kt.log
import com.jallanex.pedometer.app.model.entity.ChatEntity
import com.jallanex.pedometer.viewModel.BaseViewModel

class MineCustomServiceViewModel: BaseViewModel() {
    val messageResult = MutableLiveData<List<ChatEntity>>()
    val postResult = MutableLiveData<String>()

    fun postMessage(entity: ChatEntity){
        val api = apiService()
        val map = HashMap<String, String>()
        // 把实体中非空的字段转成请求参数
        ChatEntity::class.java.declaredFields.forEach {
            it.isAccessible = true
            // A null field becomes an empty string, so the check below drops it just like an empty
            // value.
            val value = it[entity]?.toString() ?: ""
            if (value.isNotEmpty()) {
                map[it.name] = value
            }
        }
        val subscribe = api.saveComment(map)
                .compose(ktScheduler())
                .subscribe({
                    "post客服信息:$it".log()
                    // Only the exact response "true" updates postResult, which then carries the
                    // entity's dataTime as text; any other response changes nothing.
                    if (it == "true"){
                        postResult.value = "${entity.dataTime}"
                    }
                },{
                    "post客服信息 error:$it".log()
                })
        addDispose(subscribe)
    }

    fun getMessage(){
        val subscribe = apiService().getCommentByUid(MyApp.userInfoEntity.id)
                .compose(ktScheduler())
                .subscribe({
                    "获取客服信息:$it".log()
                    // A null response leaves messageResult at its previous value.
                    if (it != null){
                        messageResult.value = it
                    }
                },{
                    "获取客服信息 error:$it".log()
                })
        addDispose(subscribe)
    }
}
