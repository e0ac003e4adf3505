// Stand-in for material-dialogs 0.9, on androidx AlertDialog.
package com.afollestad.materialdialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog

/** An androidx AlertDialog; either button closes it, the positive one after calling onPositive. */
class MaterialDialog private constructor(context: Context) : AlertDialog(context) {

    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    class Builder(private val context: Context) {
        private val dialog = MaterialDialog(context)
        private var onPositive: SingleButtonCallback? = null

        fun title(title: CharSequence) = apply { dialog.setTitle(title) }

        fun content(content: CharSequence) = apply { dialog.setMessage(content) }

        fun customView(view: View, wrapInScrollView: Boolean) = apply {
            dialog.setView(if (wrapInScrollView) ScrollView(context).apply { addView(view) } else view)
        }

        fun positiveText(text: CharSequence) = apply {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text) { _, _ -> onPositive?.onClick(dialog, DialogAction.POSITIVE) }
        }

        fun negativeText(text: CharSequence) = apply { dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text) { _, _ -> } }

        fun onPositive(callback: SingleButtonCallback) = apply { onPositive = callback }

        /**
         * build() returns the one dialog made with this Builder, so repeated calls give the same
         * instance, unlike material-dialogs, which creates a new MaterialDialog on each build().
         */
        fun build() = dialog
    }
}
