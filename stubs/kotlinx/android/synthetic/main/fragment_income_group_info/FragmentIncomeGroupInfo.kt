// Stand-in for the kotlin-android-extensions synthetic view accessors (kotlinx.android.synthetic) of layout fragment_income_group_info: only the names this app uses.

package kotlinx.android.synthetic.main.fragment_income_group_info

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallanex.libcore.view.compose.VerticalTwoTextView
import net.lucode.hackware.magicindicator.MagicIndicator
import com.jallanex.pedometer.R

// Each view is found in the fragment's view (so only between onCreateView and onDestroyView).
val Fragment.groupViewPager: ViewPager get() = requireView().findViewById(R.id.groupViewPager)
val Fragment.groupIndicator: MagicIndicator get() = requireView().findViewById(R.id.groupIndicator)
val Fragment.groupInfoNum: VerticalTwoTextView get() = requireView().findViewById(R.id.groupInfoNum)
val Fragment.groupInfoTodayMoney: VerticalTwoTextView get() = requireView().findViewById(R.id.groupInfoTodayMoney)
val Fragment.groupInfoAllMoney: VerticalTwoTextView get() = requireView().findViewById(R.id.groupInfoAllMoney)
