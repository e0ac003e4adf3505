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
 * Saves the bitmap as name.png in the phone's Pictures folder (or, where that cannot be written,
 * in the app's own Pictures folder), asks the media scanner to add it to the gallery and tells the
 * user with a toast. Returns the file, or null when nothing could be written.
 */
fun Activity.saveToPhone(bitmap: Bitmap, name: String): File? {
    val fileName = name.replace(Regex("[\\\\/:*?\"<>|\\s]"), "_") + ".png"
    @Suppress("DEPRECATION")
    val dirs = listOfNotNull(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        File(filesDir, Environment.DIRECTORY_PICTURES)
    )
    for (dir in dirs) {
        val file = File(dir, fileName)
        val written = try {
            dir.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            false
        }
        if (written) {
            MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), arrayOf("image/png"), null)
            toast("已保存到相册")
            return file
        }
    }
    toast("保存失败")
    return null
}

/**
 * Watches the soft keyboard through the window's visible frame. block gets whether the keyboard
 * is hidden, its height in pixels and the listener (to pass to removeKeyBoardListener); it runs
 * once at once and then whenever the keyboard shows or hides.
 */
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

/**
 * Removes a listener that keyBoardListener added; null does nothing.
 */
fun Activity.removeKeyBoardListener(listener: ViewTreeObserver.OnGlobalLayoutListener?) {
    listener ?: return
    window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
