package net.brivoza.socialhelper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.brivoza.socialhelper.callback.SocialLoginCallback
import net.brivoza.socialhelper.callback.SocialShareCallback
import net.brivoza.socialhelper.entities.ThirdInfoEntity
import net.brivoza.socialhelper.entities.WXInfoEntity
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors

/**
 * WeChat login and share through the WeChat OpenSDK, and QQ share through QQ's share intent (no
 * QQ SDK). Call it on the main thread; every callback also runs there.
 *
 * WeChat login: loginWX sends a SendAuth request to WeChat; WeChat answers the app's
 * wxapi.WXEntryActivity, which passes the answer to onWXResponse; the auth code is then exchanged
 * at wxOAuthUrl (sns/oauth2/access_token, then sns/userinfo) off the main thread.
 */
class SocialHelper(
    private val wxAppId: String,
    private val wxAppSecret: String,
    private val wxOAuthUrl: String
) {

    companion object {
        private const val TAG = "SocialHelper"
        private const val QQ_PACKAGE = "com.tencent.mobileqq"
        private const val WX_SCOPE = "snsapi_userinfo"
    }

    private val gson = Gson()
    private val httpClient by lazy { OkHttpClient() }
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    private var appContext: Context? = null
    private var loginCallback: SocialLoginCallback? = null
    private var authState: String? = null
    private var shareCallback: SocialShareCallback? = null

    /** Counts WeChat sessions; exitWX starts a new one, so a login still on its way is dropped. */
    private var session = 0

    /** The WeChat session of the last login, until exitWX. */
    var wxAccessToken: String? = null
        private set
    var wxOpenId: String? = null
        private set

    /** The WeChat API for this app id, without checking WeChat's signature. */
    fun createWXAPI(context: Context): IWXAPI =
        WXAPIFactory.createWXAPI(context.applicationContext, wxAppId, false)

    fun loginWX(activity: Activity, callback: SocialLoginCallback) {
        appContext = activity.applicationContext
        if (wxAppId.isEmpty()) {
            callback.socialError(activity.getString(R.string.social_error_appid_empty))
            return
        }
        val api = createWXAPI(activity)
        if (!api.isWXAppInstalled) {
            callback.socialError(activity.getString(R.string.social_wx_uninstall))
            return
        }
        api.registerApp(wxAppId)
        val req = SendAuth.Req().apply {
            scope = WX_SCOPE
            // WeChat echoes the state; an answer with another state is refused.
            state = "socialhelper_" + UUID.randomUUID().toString().replace("-", "")
        }
        loginCallback = callback
        authState = req.state
        if (!api.sendReq(req)) {
            loginCallback = null
            authState = null
            callback.socialError(activity.getString(R.string.social_error))
        }
    }

    /**
     * WeChat's answer, from WXEntryActivity: a login (SendAuth.Resp) or a share
     * (SendMessageToWX.Resp). An answer nobody waits for is ignored.
     */
    fun onWXResponse(resp: BaseResp) {
        when (resp) {
            is SendAuth.Resp -> onAuthResponse(resp)
            is SendMessageToWX.Resp -> onShareResponse(resp)
            else -> Log.w(TAG, "unexpected WeChat response type ${resp.type}")
        }
    }

    /**
     * Shares a web page to WeChat: scene 0 (SendMessageToWX.Req.WXSceneSession) to a friend,
     * 1 (WXSceneTimeline) to moments. Returns true when the request went to WeChat; its answer
     * comes later through the callback. Without WeChat the callback gets social_wx_uninstall.
     */
    fun shareWX(
        activity: Activity, scene: Int, url: String, title: String, description: String,
        callback: SocialShareCallback
    ): Boolean {
        appContext = activity.applicationContext
        val api = createWXAPI(activity)
        if (!api.isWXAppInstalled) {
            callback.socialError(activity.getString(R.string.social_wx_uninstall))
            return false
        }
        api.registerApp(wxAppId)
        val message = WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            this.description = description
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "webpage" + System.currentTimeMillis()
            this.message = message
            this.scene = scene
        }
        shareCallback = callback
        if (!api.sendReq(req)) {
            shareCallback = null
            callback.socialError(activity.getString(R.string.social_share_error))
            return false
        }
        return true
    }

    /**
     * Shares the link as text to QQ through its share intent. Without QQ the callback gets
     * social_qq_uninstall; otherwise QQ takes the share over (shareSuccess) and true is returned.
     */
    fun shareQQ(
        activity: Activity, url: String, title: String, description: String,
        callback: SocialShareCallback
    ): Boolean {
        if (!isInstalled(activity, QQ_PACKAGE)) {
            callback.socialError(activity.getString(R.string.social_qq_uninstall))
            return false
        }
        val text = listOf(title, description, url).filter { it.isNotEmpty() }.joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            setPackage(QQ_PACKAGE)
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        return try {
            activity.startActivity(intent)
            callback.shareSuccess()
            true
        } catch (e: ActivityNotFoundException) {
            callback.socialError(activity.getString(R.string.social_share_error))
            false
        }
    }

    /** Forgets the WeChat session (token and openid) and any login still waiting for WeChat. */
    fun exitWX() {
        session++
        wxAccessToken = null
        wxOpenId = null
        loginCallback = null
        authState = null
    }

    private fun onAuthResponse(resp: SendAuth.Resp) {
        val callback = loginCallback
        val state = authState
        val context = appContext
        if (callback == null || context == null) {
            Log.w(TAG, "WeChat login answer without a pending login")
            return
        }
        loginCallback = null
        authState = null
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                val code = resp.code
                if (resp.state != state || code.isNullOrEmpty()) {
                    callback.socialError(context.getString(R.string.social_error))
                } else {
                    exchangeCode(context, code, callback)
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback.socialError(context.getString(R.string.social_cancel))
            else -> callback.socialError(context.getString(R.string.social_error))
        }
    }

    private fun onShareResponse(resp: SendMessageToWX.Resp) {
        val callback = shareCallback
        val context = appContext
        if (callback == null || context == null) {
            Log.w(TAG, "WeChat share answer without a pending share")
            return
        }
        shareCallback = null
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> callback.shareSuccess()
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback.socialError(context.getString(R.string.social_cancel))
            else -> callback.socialError(context.getString(R.string.social_share_error))
        }
    }

    /** Exchanges the auth code for a token and the profile off the main thread. */
    private fun exchangeCode(context: Context, code: String, callback: SocialLoginCallback) {
        val loginSession = session
        val mainHandler = Handler(Looper.getMainLooper())
        executor.execute {
            val result = try {
                Result.success(fetchProfile(code))
            } catch (e: Exception) {
                Log.w(TAG, "WeChat login failed", e)
                Result.failure<Pair<String, WXInfoEntity>>(e)
            }
            mainHandler.post {
                if (loginSession != session) {
                    // exitWX ran while the login was on its way.
                    return@post
                }
                result.fold({ (token, info) ->
                    wxAccessToken = token
                    wxOpenId = info.openid
                    callback.loginSuccess(ThirdInfoEntity(info))
                }, {
                    callback.socialError(context.getString(R.string.social_error))
                })
            }
        }
    }

    /** The access token and the profile for an auth code; throws on any failure. */
    private fun fetchProfile(code: String): Pair<String, WXInfoEntity> {
        val base = if (wxOAuthUrl.endsWith("/")) wxOAuthUrl else "$wxOAuthUrl/"
        val tokenUrl = oauthUrl(base + "sns/oauth2/access_token")
            .addQueryParameter("appid", wxAppId)
            .addQueryParameter("secret", wxAppSecret)
            .addQueryParameter("code", code)
            .addQueryParameter("grant_type", "authorization_code")
            .build()
        val token = getJson(tokenUrl)
        val accessToken = token.stringOrEmpty("access_token")
        val openid = token.stringOrEmpty("openid")
        if (accessToken.isEmpty() || openid.isEmpty()) {
            throw IOException("no access_token or openid in $token")
        }
        val infoUrl = oauthUrl(base + "sns/userinfo")
            .addQueryParameter("access_token", accessToken)
            .addQueryParameter("openid", openid)
            .build()
        val info = gson.fromJson(getJson(infoUrl), WXInfoEntity::class.java)
        if (info.openid != openid) {
            throw IOException("profile of another openid: ${info.openid}")
        }
        return Pair(accessToken, info)
    }

    private fun oauthUrl(url: String): HttpUrl.Builder =
        (HttpUrl.parse(url) ?: throw IOException("bad WeChat OAuth address: $url")).newBuilder()

    /** GETs a JSON object; WeChat's error form {errcode, errmsg} throws. */
    private fun getJson(url: HttpUrl): JsonObject {
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()?.string()
            if (!response.isSuccessful || body == null) {
                throw IOException("HTTP ${response.code()} from ${url.encodedPath()}")
            }
            val json = JsonParser.parseString(body).asJsonObject
            if (json.has("errcode") && json.get("errcode").asInt != 0) {
                throw IOException("WeChat error ${json.get("errcode")}: ${json.stringOrEmpty("errmsg")}")
            }
            return json
        }
    }

    private fun JsonObject.stringOrEmpty(name: String): String {
        val element = get(name)
        return if (element == null || element.isJsonNull) "" else element.asString
    }

    private fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
