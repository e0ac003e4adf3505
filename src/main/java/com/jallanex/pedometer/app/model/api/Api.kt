/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to a relative path
 * and returns an RxJava Observable, so nothing is sent until a caller subscribes. Most calls pass
 * values as query parameters. bindPwd mixes query parameters with a form-encoded pwd field, and
 * postInfo sends a caller-built JSON RequestBody. Replies are parsed into entity classes such as
 * UserInfo and CommonResult. Most methods send an id under either an id or a uid query key,
 * depending on the endpoint.
 */
package com.jallanex.pedometer.app.model.api

import com.jallanex.libcore.http.HttpConfig
import com.jallanex.pedometer.app.model.entity.CashOrderResult
import com.jallanex.pedometer.app.model.entity.ChatEntity
import com.jallanex.pedometer.app.model.entity.CommonResult
import com.jallanex.pedometer.app.model.entity.FunRunBarInfo
import com.jallanex.pedometer.app.model.entity.GiveStep
import com.jallanex.pedometer.app.model.entity.GroupInfoEntity
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.app.model.entity.LuckBagEntity
import com.jallanex.pedometer.app.model.entity.MoneyResult
import com.jallanex.pedometer.app.model.entity.MyFriend
import com.jallanex.pedometer.app.model.entity.MyTeamEntity
import com.jallanex.pedometer.app.model.entity.PhoneCode
import com.jallanex.pedometer.app.model.entity.RankResult
import com.jallanex.pedometer.app.model.entity.UserInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Api {
    /*配置服务器地址*/
    companion object {
        /**
         * Paths below carry no leading slash, so Retrofit resolves them relative to the path of
         * the base URL the client is built with.
         */
        val APP_DOMAIN = HttpConfig.BASE_URL
    }


    // 获取手机验证码
    @GET("bububao/sendMsg")
    fun getPhoneCode(@Query("phone") phone: String): Observable<PhoneCode>

    //添加步数
    @GET("bububao/addsteps")
    fun addStep(@Query("id") id: String, @Query("steps") dayStepCount: Int): Observable<CommonResult>


    //验证手机号
    @GET("bububao/validateNum")
    fun validateCode(@Query("phone") phone: String, @Query("msgNum") code: String, @Query("tamp") tamp: String, @Query("hash") hash: String, @Query("id") id: String): Observable<UserInfo>

    /**
     * Same endpoint as the validateCode above, but the caller picks every query key through the
     * map, and the reply is read as CommonResult instead of UserInfo.
     */
    @GET("bububao/validateNum")
    fun validateCode(@QueryMap map: HashMap<String, String>): Observable<CommonResult>

    //绑定手机号和密码
    @FormUrlEncoded
    @POST("bububao/bindpwd")
    fun bindPwd(@Query("phone") phone: String, @Query("msgNum") code: String, @Query("tamp") tamp: String, @Query("hash") hash: String, @Query("id") id: String, @Field("pwd") pwd: String): Observable<UserInfo>

    //推荐人
    @GET("bububao/invitecode")
    fun inviteCode(@Query("id") id: String, @Query("invitationcode") code: String): Observable<CommonResult>

    //用户信息
    @POST("bububao/register")
    @Headers("Content-Type: application/json", "Accept:application/json")
    fun postInfo(@Body info: RequestBody): Observable<UserInfo>

    /**
     * Fetches one user's profile by id and returns the same UserInfo type as the register and
     * validate calls.
     */
    @GET("bububao/userinfo")
    fun getUserInfoById(@Query("id") id: String): Observable<UserInfo>

    @GET("bububao/myteams")
    fun myTeamInfo(@Query("id") id: String): Observable<MyTeamEntity>

    /**
     * myTeamA and myTeamB call separate list endpoints, but both replies take the GroupInfoEntity
     * shape.
     */
    @GET("bububao/myteamAList")
    fun myTeamA(@Query("id") id: String): Observable<GroupInfoEntity>

    @GET("bububao/myteamBList")
    fun myTeamB(@Query("id") id: String): Observable<GroupInfoEntity>

    /**
     * Sends two ids as separate query keys, uid and tuid, and the reply is parsed as GiveStep.
     */
    @GET("bububao/giveSteps")
    fun giveSteps(@Query("uid") id: String, @Query("tuid") tuid: String): Observable<GiveStep>

    /**
     * The reply is typed as a raw String rather than an entity, so how it becomes a String depends
     * on the converter set on the Retrofit client.
     */
    @GET("bububao/getGiveSteps")
    fun getGiveSteps(@Query("uid") id: String): Observable<String>
    //我的财富和步数
    @GET("bububao/mywallets")
    fun myMoneyInfo(@Query("id") id: String): Observable<MoneyResult>

    /**
     * 获取 金可币
     * @param id
     * @return
     */

    @GET("bububao/addJKB")
    fun getUserJkb(@Query("id") id: String, @Query("stepNum") num: String): Observable<JkbEntity>

    //我的好友
    @GET("bububao/myfriends")
    fun myFriend(@Query("id") id: String): Observable<List<MyFriend>>

    /**
     * 步数排行

     * @param id
     */
    @GET("bububao/stepsRank")
    fun stepRank(@Query("id") id: String, @Query("addtime") addTime: String): Observable<RankResult>


    /**
     * 金克币转行出来

     * @param id
     * @return
     */
    @GET("bububao/JKBToMoney")
    fun jkbToMoney(@Query("id") id: String, @Query("jkb") jkb: String, @Query("money") money: String): Observable<JkbEntity>
    //提现
    //拿到提现的时候 订单号
    @GET("bububao/withdrawal")
    fun getOrderId(@Query("id") id: String, @Query("money") money: String): Observable<CashOrderResult>

    /**
     * 幸运袋
     * @return
     */
    @GET("bububao/getLuckBag")
    fun getLuckBag(): Observable<List<LuckBagEntity>>
    /**
     * Sends no parameters and expects a JSON array of FunRunBarInfo.
     */
    @GET("bububao/findFunRunLog")
    fun findFunRunLog():Observable<List<FunRunBarInfo>>
    /**
     * 获取当前我是否报名了
     * @param id
     * @return
     */
    @GET("bububao/findFunRun")
    fun getUserFunRunState(@Query("uid") id: String, @Query("lid") lid: String): Observable<CommonResult>

    /**
     * 跑圈报名
     * @param id
     * @return
     */
    @GET("bububao/signFunRun")
    fun signUpFunRun(@Query("uid") id: String, @Query("lid") lid: String): Observable<CommonResult>

    //评论热点留言
    @GET("comment/getCommentByUid")
    fun getCommentByUid(@Query("uid") id: String): Observable<List<ChatEntity>>


    /**
     * Sends every map entry as a query parameter on a GET request, so the comment text travels in
     * the URL, and the reply is read as a raw String.
     */
    @GET("comment/saveComment")
    fun saveComment(@QueryMap map: HashMap<String, String>): Observable<String>
}
