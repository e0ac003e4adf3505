package net.brivoza.socialhelper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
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
import kotlin.concurrent.thread

/** WeChat login and share (answers come through WXEntryActivity) and QQ share; main thread only. */
class SocialHelper(private val wxAppId: String, private val wxAppSecret: String, private val wxOAuthUrl: String) {

    private val httpClient by lazy { OkHttpClient() }
    private var loginCallback: SocialLoginCallback? = null
    private var shareCallback: SocialShareCallback? = null

    /** The WeChat session of the last login, until exitWX. */
    private var wxAccessToken: String? = null
    private var wxOpenId: String? = null

    fun createWXAPI(context: Context): IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, wxAppId, false)

    /** Sends req to WeChat; false, told to onError, without WeChat or when it was not sent. */
    private fun sendWX(activity: Activity, req: BaseReq, failure: Int, onError: (String) -> Unit): Boolean {
        val api = createWXAPI(activity)
        if (api.isWXAppInstalled && run { api.registerApp(wxAppId); api.sendReq(req) }) return true
        onError(activity.getString(if (api.isWXAppInstalled) failure else R.string.social_wx_uninstall))
        return false
    }

    fun loginWX(activity: Activity, callback: SocialLoginCallback) {
        val req = SendAuth.Req().apply { scope = "snsapi_userinfo" }
        if (sendWX(activity, req, R.string.social_error, callback::socialError)) loginCallback = callback
    }

    /** WeChat's answer to a login or share; one nobody waits for is ignored. */
    fun onWXResponse(context: Context, resp: BaseResp) {
        val ok = resp.errCode == BaseResp.ErrCode.ERR_OK
        fun error(failure: Int) =
            context.getString(if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) R.string.social_cancel else failure)
        if (resp is SendAuth.Resp) {
            val callback = loginCallback ?: return
            loginCallback = null
            if (ok && !resp.code.isNullOrEmpty()) exchangeCode(context, resp.code, callback)
            else callback.socialError(error(R.string.social_error))
        } else if (resp is SendMessageToWX.Resp) {
            val callback = shareCallback ?: return
            shareCallback = null
            if (ok) callback.shareSuccess() else callback.socialError(error(R.string.social_share_error))
        }
    }

    /** Shares a web page to a WeChat friend or moments (scene); true when it went to WeChat. */
    fun shareWX(activity: Activity, scene: Int, url: String, title: String, description: String,
                callback: SocialShareCallback): Boolean {
        val req = SendMessageToWX.Req().apply {
            transaction = "webpage" + System.currentTimeMillis()
            message = WXMediaMessage(WXWebpageObject(url)).also {
                it.title = title
                it.description = description
            }
            this.scene = scene
        }
        return sendWX(activity, req, R.string.social_share_error, callback::socialError).also { if (it) shareCallback = callback }
    }

    /** Shares the link as text through QQ's share intent; QQ taking it over is success. */
    fun shareQQ(activity: Activity, url: String, title: String, description: String,
                callback: SocialShareCallback): Boolean {
        val qq = "com.tencent.mobileqq"
        val error = try {
            activity.packageManager.getPackageInfo(qq, 0)
            activity.startActivity(Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(qq)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, "$title\n$description\n$url"))
            callback.shareSuccess()
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            R.string.social_qq_uninstall
        } catch (e: ActivityNotFoundException) {
            R.string.social_share_error
        }
        callback.socialError(activity.getString(error))
        return false
    }

    /** Forgets the WeChat session. */
    fun exitWX() {
        wxAccessToken = null
        wxOpenId = null
    }

    /** Exchanges the auth code for the token and the profile off the main thread. */
    private fun exchangeCode(context: Context, code: String, callback: SocialLoginCallback) {
        thread {
            val result = runCatching {
                val token = Gson().fromJson(get("sns/oauth2/access_token", "appid" to wxAppId, "secret" to wxAppSecret,
                    "code" to code, "grant_type" to "authorization_code"), Map::class.java)
                val accessToken = token["access_token"] as? String
                val openid = token["openid"] as? String
                if (accessToken.isNullOrEmpty() || openid.isNullOrEmpty()) throw IOException("no token in $token")
                val info = Gson().fromJson(get("sns/userinfo", "access_token" to accessToken, "openid" to openid),
                    WXInfoEntity::class.java)
                accessToken to info
            }
            Handler(Looper.getMainLooper()).post {
                result.fold({ (token, info) ->
                    wxAccessToken = token
                    wxOpenId = info.openid
                    callback.loginSuccess(ThirdInfoEntity(info))
                }, { callback.socialError(context.getString(R.string.social_error)) })
            }
        }
    }

    /** A GET of path below WeChat's OAuth address (which ends with "/"). */
    private fun get(path: String, vararg query: Pair<String, String>): String {
        val url = HttpUrl.get(wxOAuthUrl + path).newBuilder()
        query.forEach { (name, value) -> url.addQueryParameter(name, value) }
        httpClient.newCall(Request.Builder().url(url.build()).build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()} from $path")
            return it.body()!!.string()
        }
    }
}
