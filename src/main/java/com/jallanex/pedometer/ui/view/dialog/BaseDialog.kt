/*
 * Dialog that uses the baseDialog theme unless another is given. On creation it makes the window
 * background transparent and applies the enter and exit animation style.
 */
package com.jallanex.pedometer.ui.view.dialog

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import com.jallanex.pedometer.R

class BaseDialog @JvmOverloads constructor(context: Context, themeID: Int = R.style.baseDialog) :
    AppCompatDialog(context, themeID) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setWindowAnimations(R.style.enterExitDialog)
    }
}
