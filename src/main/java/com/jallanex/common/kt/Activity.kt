package com.jallanex.common.kt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.ViewTreeObserver
import java.io.File
import java.io.FileOutputStream

/**
 * Saves the bitmap as name.png in the phone's Pictures folder (else the app's own), adds it to the
 * gallery and tells the user with a toast.
 */
fun Activity.saveToPhone(bitmap: Bitmap, name: String) {
    @Suppress("DEPRECATION")
    val dirs = listOfNotNull(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    )
    val file = dirs.map { File(it, "$name.png") }.firstOrNull {
        try {
            it.parentFile!!.mkdirs()
            FileOutputStream(it).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        } catch (e: Exception) {
            false
        }
    } ?: return toast("保存失败")
    MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), arrayOf("image/png"), null)
    toast("已保存到相册")
}

/** Tells block now and whenever the soft keyboard shows or hides: hidden, its height, the listener. */
fun Activity.keyBoardListener(
    block: (isHide: Boolean, height: Int, listener: ViewTreeObserver.OnGlobalLayoutListener) -> Unit
) {
    val decorView = window.decorView
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private var lastHidden: Boolean? = null

        override fun onGlobalLayout() {
            val frame = Rect()
            decorView.getWindowVisibleDisplayFrame(frame)
            val rootHeight = decorView.rootView.height
            val height = (rootHeight - frame.bottom).coerceAtLeast(0)
            // Anything covering more than 15% of the window is taken to be the keyboard.
            val hidden = height <= rootHeight * 0.15
            if (hidden != lastHidden) {
                lastHidden = hidden
                block(hidden, if (hidden) 0 else height, this)
            }
        }
    }
    decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    listener.onGlobalLayout()
}

fun Activity.removeKeyBoardListener(listener: ViewTreeObserver.OnGlobalLayoutListener?) {
    window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
