// Stand-in for kotlin-android-extensions' synthetic views of layout fragment_income_group_info.
package kotlinx.android.synthetic.main.fragment_income_group_info

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallanex.libcore.view.compose.VerticalTwoTextView
import com.jallanex.pedometer.R
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Throws without a view, where synthetic properties return null; it caches nothing either.
 */
private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

val Fragment.groupViewPager: ViewPager get() = v(R.id.groupViewPager)
val Fragment.groupIndicator: MagicIndicator get() = v(R.id.groupIndicator)
val Fragment.groupInfoNum: VerticalTwoTextView get() = v(R.id.groupInfoNum)
val Fragment.groupInfoTodayMoney: VerticalTwoTextView get() = v(R.id.groupInfoTodayMoney)
val Fragment.groupInfoAllMoney: VerticalTwoTextView get() = v(R.id.groupInfoAllMoney)
