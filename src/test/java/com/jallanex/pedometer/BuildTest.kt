/*
 * Checks under Robolectric that string ids taken from the social helper library's R class resolve
 * inside the app: its app_name equals the app's own, both install prompts keep their exact texts,
 * and social_cancel has the id the app finds by name.
 */
package com.jallanex.pedometer

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun pinnedSocialHelperIdsResolveToTheirStrings() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.getString(R.string.app_name), context.getString(net.brivoza.socialhelper.R.string.app_name))
        assertEquals("请先安装微信客户端", context.getString(net.brivoza.socialhelper.R.string.social_wx_uninstall))
        assertEquals("请先安装QQ客户端", context.getString(net.brivoza.socialhelper.R.string.social_qq_uninstall))
        assertEquals(context.resources.getIdentifier("social_cancel", "string", context.packageName),
            net.brivoza.socialhelper.R.string.social_cancel)
    }
}
