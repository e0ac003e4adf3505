// Stand-in for the Fragmentation library, on androidx fragments.
package me.yokeyword.fragmentation.anim

/** The page animations an activity asks for; this app only uses DefaultNoAnimator. */
open class FragmentAnimator
