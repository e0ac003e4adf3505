// Stand-in for the kotlin-android-extensions synthetic view accessors (kotlinx.android.synthetic) of layout fragment_at_once_cash: only the names this app uses.

package kotlinx.android.synthetic.main.fragment_at_once_cash.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallanex.pedometer.R

// Each view is found below the receiver, as View.findViewById does.
val View.recyclerCash: RecyclerView get() = findViewById(R.id.recyclerCash)
val View.tvNext: TextView get() = findViewById(R.id.tvNext)
val View.nickName: TextView get() = findViewById(R.id.nickName)
val View.tvAuthPhone: TextView get() = findViewById(R.id.tvAuthPhone)
val View.ivUser: ImageView get() = findViewById(R.id.ivUser)
