/*
 * Builds a user card dialog from the current user info: a rounded avatar loaded with Glide, a
 * two-line name label, and a QR code of an invite link holding the user's id. Pressing the save
 * text hides that text, renders the whole dialog view to a bitmap and passes it to the caller's
 * block. The saving itself is left to that block.
 */
package com.jallanex.pedometer.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.common.kt.createBitmap
import com.jallanex.common.kt.invisible
import com.jallanex.libcore.util.QrCodeUtils
import com.jallanex.libcore.util.UIUtils
import com.jallanex.libcore.view.dialog.BaseDialog
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp

class UserCardDialog(context: Context, val block: (bitmap: Bitmap) -> Unit) :
    BaseDialog(context) {
    init {
        setContentView(R.layout.income_my_card)
        val iv = view.findViewById<ImageView>(R.id.ivUser)
        Glide.with(iv).load(MyApp.userInfoEntity.avatar)
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .placeholder(R.mipmap.ic_user_default).error(R.mipmap.ic_user_default)
            .transform(RoundedCorners(20))
            .into(iv)
        view.findViewById<FrameTextView>(R.id.userLabel).setText(getCardString())
        val bitmapSize = UIUtils.dip2px(mContext, 80f)
        val content =
            "http://share.example/?inviteCode=${MyApp.userInfoEntity.id}"
        view.findViewById<DragView>(R.id.qrImage)
            .setImageBitmap(
                QrCodeUtils.generateQrBitmap(
                    content,
                    bitmapSize, bitmapSize
                )
            )
        view.findViewById<TextView>(R.id.tvSave).setOnClickListener {
            val tvSave = view.findViewById<TextView>(R.id.tvSave)
            // The save text is hidden before the capture so that it is left out of the rendered
            // card.
            invisible(tvSave)
            val bitmap = createBitmap(view)
            saveBitmap(bitmap)
        }
    }


    private fun saveBitmap(bitmap: Bitmap) {
        block(bitmap)
    }

    fun getCardString(): String {
        val data = MyApp.userInfoEntity.nickname
        val space = StringBuilder()
        // One full-width space is added for every six characters of the nickname. For example, a
        // 13-character name gets 2 spaces before the second line.
        repeat(data.length / 6) {
            space.append("　")
        }
        return "$data\n${space}为悠步代言"
    }

}
