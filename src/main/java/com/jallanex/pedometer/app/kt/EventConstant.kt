/*
 * String keys used to name events and preference entries.
 */
package com.jallanex.pedometer.app.kt

/**
 * 显示登录弹窗事件
 */
const val EVENT_SHOW_LOGIN_DIALOG = "event_show_login_dialog"
/**
 * 显示注册弹窗事件
 */
const val EVENT_SHOW_REGISTER_DIALOG = "event_show_register_dialog"

/**
 * These values equal the names of the MyApp companion properties userInfoEntity and jkbEntity.
 */
const val EVENT_PREFERENCE_USER_INFO = "userInfoEntity"

const val EVENT_PREFERENCE_JKB = "jkbEntity"

const val EVENT_PREFERENCE_COUNT = "app_current_step_count"

const val EVENT_GROUP_TEAM_A = "group_team_a"

const val EVENT_GROUP_TEAM_B = "group_team_b"

const val EVENT_SHOW_BOTTOM_DIALOG = "event_show_bottom_dialog"

const val EVENT_USER_CURRENT_RANK = "user_current_rank"

const val EVENT_POST_CURRENT_STEP = "post_current_step"

const val EVENT_GET_GIFT_STEP = "event_get_gift_steps"

const val EVENT_BIND_WX = "event_bind_wx"
