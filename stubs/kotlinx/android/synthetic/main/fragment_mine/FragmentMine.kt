// Stand-in for the kotlin-android-extensions synthetic view accessors (kotlinx.android.synthetic) of layout fragment_mine: only the names this app uses.

package kotlinx.android.synthetic.main.fragment_mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jallanex.libcore.view.compose.HorizontalTwoTextView
import com.jallanex.pedometer.R

// Each view is found in the fragment's view (so only between onCreateView and onDestroyView).
val Fragment.imageView: View get() = requireView().findViewById(R.id.imageView)
val Fragment.tvAtOnceCash: View get() = requireView().findViewById(R.id.tvAtOnceCash)
val Fragment.tvBalance: View get() = requireView().findViewById(R.id.tvBalance)
val Fragment.tvStepRanking: View get() = requireView().findViewById(R.id.tvStepRanking)
val Fragment.tvRushThrough: View get() = requireView().findViewById(R.id.tvRushThrough)
val Fragment.tvFunRun: View get() = requireView().findViewById(R.id.tvFunRun)
val Fragment.tvRunCircle: View get() = requireView().findViewById(R.id.tvRunCircle)
val Fragment.tvCustomerService: View get() = requireView().findViewById(R.id.tvCustomerService)
val Fragment.tvShare: View get() = requireView().findViewById(R.id.tvShare)
val Fragment.ivSetting: View get() = requireView().findViewById(R.id.ivSetting)
val Fragment.ivPhone: View get() = requireView().findViewById(R.id.ivPhone)
val Fragment.twoJkbMoney: HorizontalTwoTextView get() = requireView().findViewById(R.id.twoJkbMoney)
val Fragment.twoInviteView: HorizontalTwoTextView get() = requireView().findViewById(R.id.twoInviteView)
val Fragment.mineIvUser: ImageView get() = requireView().findViewById(R.id.mineIvUser)
val Fragment.tvNick: TextView get() = requireView().findViewById(R.id.tvNick)
