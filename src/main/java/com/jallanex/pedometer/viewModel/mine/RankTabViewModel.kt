/*
 * Loads the step ranking for today or yesterday and publishes the ranked list to rankResult. The
 * date is chosen by whether the given label contains 昨日. For that case the user's current rank is
 * also broadcast as an EVENT_USER_CURRENT_RANK event. The subscription goes through addDispose.
 */
package com.jallanex.pedometer.viewModel.mine

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.post
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_USER_CURRENT_RANK
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.kt.log
import com.jallanex.pedometer.app.kt.todayString
import com.jallanex.pedometer.app.kt.yesterdayString
import com.jallanex.pedometer.app.model.entity.RankEntity
import com.jallanex.pedometer.viewModel.BaseViewModel

/**
 * 步数排行榜
 */
class RankTabViewModel: BaseViewModel(){
    val rankResult = MutableLiveData<List<RankEntity>>()

    fun getRankStep(time: String){
        // Any label without 昨日, including an empty one, falls back to today's date string.
        val timeString: String = if (time.contains("昨日")){
            yesterdayString()
        }else{
            todayString()
        }
        val subscribe = apiService().stepRank(MyApp.userInfoEntity.id, timeString)
                .compose(ktScheduler())
                .subscribe({
                    if (it != null){
                        // The rank event is sent only for the 昨日 case, and before rankResult
                        // changes.
                        if (time.contains("昨日")){
                            post(EventSimple(EVENT_USER_CURRENT_RANK, "${ it.currRank }"))
                        }
                        rankResult.value = it.ranks
                    }
                    "步数排行详情:$it".log()
                },{
                    // On error, observers get an empty list instead of the previous ranking, while
                    // a null success result leaves rankResult unchanged.
                    rankResult.value = ArrayList<RankEntity>()
                    "步数排行详情 error:$it".log()
                })
        addDispose(subscribe)
    }
}
