// Stand-in for kotlin-android-extensions' synthetic views of layout fragment_mine_fun_run.
package kotlinx.android.synthetic.main.fragment_mine_fun_run

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jallanex.libcore.view.compose.EnVolumeView
import com.jallanex.pedometer.R
import com.robinhood.ticker.TickerView

/**
 * Throws without a view; synthetic properties return null instead and cache each view.
 */
private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

val Fragment.tomorrowLayout: LinearLayout get() = v(R.id.tomorrowLayout)
val Fragment.todayLayout: LinearLayout get() = v(R.id.todayLayout)
val Fragment.yesterdayLayout: LinearLayout get() = v(R.id.yesterdayLayout)
val Fragment.tvSignUp: TextView get() = v(R.id.tvSignUp)
val Fragment.tickerView: TickerView get() = v(R.id.tickerView)
val Fragment.ivEnVolume: EnVolumeView get() = v(R.id.ivEnVolume)
