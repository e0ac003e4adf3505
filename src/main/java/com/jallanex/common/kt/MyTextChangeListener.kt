package com.jallanex.common.kt

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher of three blocks: the text after, before and on a change. */
class MyTextChangeListener(
    private val after: (Editable?) -> Unit,
    private val before: (CharSequence?) -> Unit,
    private val on: (CharSequence?) -> Unit
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) = after(s)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = before(s)

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = on(s)
}
