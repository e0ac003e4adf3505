package net.brivoza.socialhelper.callback

/**
 * The outcome of a share, always delivered on the main thread: WeChat confirmed it (or QQ took
 * it over), or the text of what went wrong.
 */
interface SocialShareCallback {

    fun shareSuccess()

    fun socialError(msg: String)
}
