package net.brivoza.socialhelper.callback

/** The outcome of a share, on the main thread. */
interface SocialShareCallback {
    fun shareSuccess()
    fun socialError(msg: String)
}
