/*
 * Glide extensions that load an avatar URL into an ImageView with a 500 ms cross-fade, the default
 * user image as placeholder and error image, and rounded corners.
 */
package com.jallanex.pedometer.app.kt

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp

/**
 *  用户头像布局->圆角头像
 */
fun ImageView.avatar(block: () -> String = { MyApp.userInfoEntity.avatar }) {
    Glide.with(this)
        .load(block())
        .transition(DrawableTransitionOptions.withCrossFade(500))
        .placeholder(R.mipmap.ic_user_default)
        .error(R.mipmap.ic_user_default)
        .transform(RoundedCorners(20))
        .into(this)
}

/**
 * Same pipeline as avatar but with a caller-chosen corner radius; with the default of 20 it
 * matches avatar. block is called once per load, defaulting to the stored user's avatar.
 */
fun ImageView.avatarWithRadius(radius: Int = 20, block: () -> String = { MyApp.userInfoEntity.avatar }) {
    Glide.with(this)
        .load(block())
        .transition(DrawableTransitionOptions.withCrossFade(500))
        .placeholder(R.mipmap.ic_user_default)
        .error(R.mipmap.ic_user_default)
        .transform(RoundedCorners(radius))
        .into(this)
}
