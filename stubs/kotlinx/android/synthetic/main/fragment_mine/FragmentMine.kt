// Stand-in for kotlin-android-extensions' synthetic views of layout fragment_mine.
package kotlinx.android.synthetic.main.fragment_mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jallanex.libcore.view.compose.HorizontalTwoTextView
import com.jallanex.pedometer.R

/**
 * Throws while the fragment has no view and searches on every call; synthetic properties return
 * null then and cache views.
 */
private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

val Fragment.imageView: View get() = v(R.id.imageView)
val Fragment.tvAtOnceCash: View get() = v(R.id.tvAtOnceCash)
val Fragment.tvBalance: View get() = v(R.id.tvBalance)
val Fragment.tvStepRanking: View get() = v(R.id.tvStepRanking)
val Fragment.tvRushThrough: View get() = v(R.id.tvRushThrough)
val Fragment.tvFunRun: View get() = v(R.id.tvFunRun)
val Fragment.tvRunCircle: View get() = v(R.id.tvRunCircle)
val Fragment.tvCustomerService: View get() = v(R.id.tvCustomerService)
val Fragment.tvShare: View get() = v(R.id.tvShare)
val Fragment.ivSetting: View get() = v(R.id.ivSetting)
val Fragment.ivPhone: View get() = v(R.id.ivPhone)
val Fragment.twoJkbMoney: HorizontalTwoTextView get() = v(R.id.twoJkbMoney)
val Fragment.twoInviteView: HorizontalTwoTextView get() = v(R.id.twoInviteView)
val Fragment.mineIvUser: ImageView get() = v(R.id.mineIvUser)
val Fragment.tvNick: TextView get() = v(R.id.tvNick)
