package com.jallanex.pedometer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/** A 0 to 100 slider with its current value shown as a percentage beside it. */
class SeekBarWithNumber(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL // the layout's Column style makes it vertical
        gravity = Gravity.CENTER_VERTICAL
        val numberView = TextView(context).apply {
            text = "0%"
            minEms = 3
            gravity = Gravity.END
        }
        addView(SeekBar(context).apply {
            max = 100
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    numberView.text = "$progress%"
                    listener?.invoke(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(numberView)
    }

    /** [block] receives the new value (0 to 100) each time it changes. */
    fun setRangeSliderListener(block: (Int) -> Unit) {
        listener = block
    }
}
