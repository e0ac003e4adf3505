package net.brivoza.socialhelper.callback

import net.brivoza.socialhelper.entities.ThirdInfoEntity

/** The outcome of a third-party login, on the main thread. */
interface SocialLoginCallback {
    fun loginSuccess(info: ThirdInfoEntity)
    fun socialError(msg: String)
}
