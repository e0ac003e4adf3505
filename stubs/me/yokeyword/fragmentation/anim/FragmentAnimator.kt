// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app calls, on androidx fragments.
package me.yokeyword.fragmentation.anim

import androidx.annotation.AnimRes

/**
 * The animations SupportFragment.start uses for the page it opens and for the page beneath it,
 * given as androidx fragment animation resources (0 means none).
 */
open class FragmentAnimator(
    @AnimRes val enter: Int = 0,
    @AnimRes val exit: Int = 0,
    @AnimRes val popEnter: Int = 0,
    @AnimRes val popExit: Int = 0
)
