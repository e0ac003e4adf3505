// Stand-in for kotlin-android-extensions' synthetic views of layout fragment_at_once_cash.
package kotlinx.android.synthetic.main.fragment_at_once_cash.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallanex.pedometer.R

/**
 * Throws on a missing id; synthetic properties return null.
 */
val View.recyclerCash: RecyclerView get() = findViewById(R.id.recyclerCash)
val View.tvNext: TextView get() = findViewById(R.id.tvNext)
val View.nickName: TextView get() = findViewById(R.id.nickName)
val View.tvAuthPhone: TextView get() = findViewById(R.id.tvAuthPhone)
val View.ivUser: ImageView get() = findViewById(R.id.ivUser)
