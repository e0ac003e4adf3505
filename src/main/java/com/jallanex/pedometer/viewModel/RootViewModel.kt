/*
 * Finishes a WeChat login: postInfo merges the WeChat profile JSON with an invitation code and the
 * current user id and posts it as a JSON body. On success it replaces MyApp.userInfoEntity and
 * reports the registration to OpenInstall. dialogShouldShow is set to false on both success and
 * failure, so the observer can close its dialog either way.
 */
package com.jallanex.pedometer.viewModel

import androidx.lifecycle.MutableLiveData

import com.jallanex.libcore.http.RetrofitManagement
import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.addToJson
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.model.api.Api
import com.jallanex.pedometer.app.model.entity.InstallEntity
import com.jallanex.pedometer.app.model.entity.UserInfo
import com.fm.openinstall.OpenInstall
import com.google.gson.Gson
import com.jallanex.common.kt.debugLogInfo

import okhttp3.MediaType
import okhttp3.RequestBody

import net.brivoza.socialhelper.entities.WXInfoEntity

class RootViewModel : BaseViewModel() {

    val dialogShouldShow = MutableLiveData<Boolean>()

    fun postInfo(entity: WXInfoEntity) {
        val wxJson = Gson().toJson(entity)

        val installEntity = Gson().fromJson<InstallEntity>(MyApp.installData.data, InstallEntity::class.java)

        // If parsing the install data yields null, the invitation code falls back to "0".
        val invitationCode = installEntity?.inviteCode ?: "0"
        val uId = MyApp.userInfoEntity.id

        // The invitation code and uid are merged into the WeChat JSON by addToJson to form the
        // single request body string.
        val json = hashMapOf(Pair("invitationcode", invitationCode),Pair("uid",uId)).addToJson(wxJson)

        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

        "json-- $wxJson".debugLogInfo()

        val api = RetrofitManagement.getInstance().getService(Api::class.java)
        api.postInfo(requestBody)
            .compose(ktScheduler<UserInfo>())
            .subscribe({
                dialogShouldShow.value = false
                // A null result keeps the existing user info, but the registration is still
                // reported.
                it?.apply {
                    MyApp.userInfoEntity = this
                }
                OpenInstall.reportRegister()
                "wx login:$it".debugLogInfo()
            }, {
                dialogShouldShow.value = false
                toast(it.toString())
                "wx login: throw$it".debugLogInfo()
            })
    }
}
