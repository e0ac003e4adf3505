// Stand-in for kotlin-android-extensions' synthetic views of layout item_day_step_test.
package kotlinx.android.synthetic.main.item_day_step_test.view

import android.view.View
import android.widget.TextView
import com.jallanex.pedometer.R

/**
 * A missing id throws here; synthetic properties return null.
 */
val View.tvDate: TextView get() = findViewById(R.id.tvDate)
val View.tvCount: TextView get() = findViewById(R.id.tvCount)
val View.tvDayCount: TextView get() = findViewById(R.id.tvDayCount)
val View.tvSystemCount: TextView get() = findViewById(R.id.tvSystemCount)
val View.tvClearCount: TextView get() = findViewById(R.id.tvClearCount)
val View.tvZeroCount: TextView get() = findViewById(R.id.tvZeroCount)
