// Stand-in for the kotlin-android-extensions synthetic view accessors (kotlinx.android.synthetic) of layout fragment_mine_fun_run: only the names this app uses.

package kotlinx.android.synthetic.main.fragment_mine_fun_run

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jallanex.libcore.view.compose.EnVolumeView
import com.robinhood.ticker.TickerView
import com.jallanex.pedometer.R

// Each view is found in the fragment's view (so only between onCreateView and onDestroyView).
val Fragment.tomorrowLayout: LinearLayout get() = requireView().findViewById(R.id.tomorrowLayout)
val Fragment.todayLayout: LinearLayout get() = requireView().findViewById(R.id.todayLayout)
val Fragment.yesterdayLayout: LinearLayout get() = requireView().findViewById(R.id.yesterdayLayout)
val Fragment.tvSignUp: TextView get() = requireView().findViewById(R.id.tvSignUp)
val Fragment.tickerView: TickerView get() = requireView().findViewById(R.id.tickerView)
val Fragment.ivEnVolume: EnVolumeView get() = requireView().findViewById(R.id.ivEnVolume)
