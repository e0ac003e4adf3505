/*
 * Shows the seek bar layout inside the library base dialog and adds no behavior of its own.
 */
package com.jallanex.pedometer.ui.view

import android.content.Context
import com.jallanex.libcore.view.dialog.BaseDialog
import com.jallanex.pedometer.R

class SeekBarDialog(context: Context) : BaseDialog(context) {
    init {
        setContentView(R.layout.dialog_seekbar)

    }
}
