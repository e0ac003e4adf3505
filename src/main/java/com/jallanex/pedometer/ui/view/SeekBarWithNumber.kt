package com.jallanex.pedometer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * A 0 to 100 slider with its current value shown as a percentage beside it.
 */
class SeekBarWithNumber @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val seekBar = SeekBar(context)
    private val numberView = TextView(context)
    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        seekBar.max = 100
        numberView.text = "0%"
        numberView.minEms = 3
        numberView.gravity = Gravity.END
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                numberView.text = "$progress%"
                listener?.invoke(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(numberView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * [block] receives the new value (0 to 100) each time it changes.
     */
    fun setRangeSliderListener(block: (Int) -> Unit) {
        listener = block
    }
}
