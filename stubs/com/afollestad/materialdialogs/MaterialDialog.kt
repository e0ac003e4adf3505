// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs): only the members this app calls, on androidx AlertDialog.
package com.afollestad.materialdialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog

/**
 * An androidx AlertDialog built from a Builder: title, message (content), custom view and the
 * positive/negative buttons. The positive button calls onPositive;
 * either button then closes the dialog.
 */
class MaterialDialog private constructor(builder: Builder) : AlertDialog(builder.context) {

    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    init {
        builder.title?.let { setTitle(it) }
        builder.content?.let { setMessage(it) }
        builder.customView?.let { view ->
            setView(if (builder.wrapInScrollView) ScrollView(builder.context).apply { addView(view) } else view)
        }
        builder.positiveText?.let { text ->
            setButton(DialogInterface.BUTTON_POSITIVE, text) { _, _ -> builder.onPositive?.onClick(this, DialogAction.POSITIVE) }
        }
        builder.negativeText?.let { text ->
            setButton(DialogInterface.BUTTON_NEGATIVE, text) { _, _ -> }
        }
    }

    class Builder(val context: Context) {
        internal var title: CharSequence? = null
        internal var content: CharSequence? = null
        internal var customView: View? = null
        internal var wrapInScrollView = false
        internal var positiveText: CharSequence? = null
        internal var negativeText: CharSequence? = null
        internal var onPositive: SingleButtonCallback? = null

        fun title(title: CharSequence) = apply { this.title = title }

        fun content(content: CharSequence) = apply { this.content = content }

        /** Shows view in the dialog's body, inside a ScrollView when wrapInScrollView. */
        fun customView(view: View, wrapInScrollView: Boolean) = apply {
            customView = view
            this.wrapInScrollView = wrapInScrollView
        }

        fun positiveText(text: CharSequence) = apply { positiveText = text }

        fun negativeText(text: CharSequence) = apply { negativeText = text }

        fun onPositive(callback: SingleButtonCallback) = apply { onPositive = callback }

        fun build() = MaterialDialog(this)
    }
}
