/*
 * Base activity that runs setup in a fixed order inside onCreate: initView supplies a layout id,
 * then initData runs after the content view is set.
 */
package com.jallanex.libcore.base

import android.os.Bundle
import com.jallanex.libcore.view.dialog.LoadingDialog
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity(), IActivity {
    val loadingDialog by lazy { LoadingDialog(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = initView(savedInstanceState)
        // A layout id of 0 skips setContentView.
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        initData(savedInstanceState)
    }

}
