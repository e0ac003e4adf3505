// Stand-in for the Fragmentation library, on androidx fragments.
package me.yokeyword.fragmentation.anim

/** Pages open and close without animation. */
class DefaultNoAnimator : FragmentAnimator()
