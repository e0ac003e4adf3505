// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app calls, on androidx fragments.
package me.yokeyword.fragmentation.anim

/** Pages open and close without animation. */
class DefaultNoAnimator : FragmentAnimator()
