/*
 * Fetches one of two team lists for the current user and publishes each result in two ways: the
 * member list goes into teamInfo, and a summary of today's commission, total commission and head
 * count is posted as an event tagged with that team's id. getTeam chooses which request to send,
 * and both requests write the same LiveData.
 */
package com.jallanex.pedometer.viewModel.income

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.constant.EventThing
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.kt.log
import com.jallanex.common.kt.post
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_GROUP_TEAM_A
import com.jallanex.pedometer.app.kt.EVENT_GROUP_TEAM_B
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.kt.groupTabArray
import com.jallanex.pedometer.app.model.entity.GroupTitleInfo
import com.jallanex.pedometer.app.model.entity.TeamUser
import com.jallanex.pedometer.viewModel.BaseViewModel

class GroupTabViewModel : BaseViewModel() {
    /**
     * Shared by both team requests, so it holds whichever response arrived last.
     */
    val teamInfo = MutableLiveData<List<TeamUser>>()
    fun getTeamA() {
        addDispose(
            apiService().myTeamA(MyApp.userInfoEntity.id)
                .compose(ktScheduler())
                .subscribe({
                    "团队a:$it".log()
                    it?.run {
                        // A missing team list becomes an empty list, so observers get a value
                        // instead of null. A null response skips the whole block and updates
                        // nothing.
                        teamInfo.value = it.team ?: arrayListOf()
                        // The event is tagged EVENT_GROUP_TEAM_A so listeners can tell which tab's
                        // totals these are.
                        post(EventThing(EVENT_GROUP_TEAM_A, hashMapOf<String, Any>("team" to GroupTitleInfo(it.todayCommMoney, it.allCommMoney, it.peopleNum))))
                    }
                }, {
                    "团队a error:$it".log()
                })
        )
    }

    fun getTeamB() {
        addDispose(
            apiService().myTeamB(MyApp.userInfoEntity.id)
                .compose(ktScheduler())
                .subscribe({
                    "团队b:$it".log()
                    it?.run {
                        teamInfo.value = it.team ?: arrayListOf()
                        post(EventThing(EVENT_GROUP_TEAM_B, hashMapOf<String, Any>("team" to GroupTitleInfo(it.todayCommMoney, it.allCommMoney, it.peopleNum))))
                    }
                }, {
                    "团队b error:$it".log()
                })
        )
    }

    fun getTeam(team: String?) {
        // Only an exact match with the first tab title loads team A. Any other value, including
        // null, loads team B.
        if (team == groupTabArray[0]) getTeamA() else getTeamB()
    }
}
