package com.jallanex.common.kt

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher made of three blocks: after gets the edited text, before and on the text as it is
 * before and after the change.
 */
class MyTextChangeListener(
    private val after: (Editable?) -> Unit,
    private val before: (CharSequence?) -> Unit,
    private val on: (CharSequence?) -> Unit
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        after(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        before(s)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        on(s)
    }
}
