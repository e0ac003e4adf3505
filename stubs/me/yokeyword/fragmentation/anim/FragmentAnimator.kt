// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app calls, on androidx fragments.
package me.yokeyword.fragmentation.anim

/** The page animations an activity asks for; this app only uses DefaultNoAnimator. */
open class FragmentAnimator
