// Stand-in for the Fragmentation library, on androidx fragments.
package me.yokeyword.fragmentation

import androidx.fragment.app.Fragment

/**
 * A page. Tab pages are children of one parent (loadMultipleRootFragment, showHideFragment);
 * full-screen pages are opened over this one with start and closed with pop (or the back key).
 */
open class SupportFragment : Fragment() {

    fun <T : Fragment> findChildFragment(fragmentClass: Class<T>): T? = findFragmentIn(childFragmentManager, fragmentClass)

    /** Adds the fragments into containerId of the child manager; only showPosition stays visible. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: SupportFragment?) {
        val transaction = childFragmentManager.beginTransaction()
        toFragments.forEachIndexed { index, fragment ->
            transaction.add(containerId, fragment!!, fragment.javaClass.name)
            if (index != showPosition) transaction.hide(fragment)
        }
        transaction.commit()
    }

    fun showHideFragment(showFragment: SupportFragment?, hideFragment: SupportFragment?) {
        childFragmentManager.beginTransaction().show(showFragment!!).hide(hideFragment!!).commit()
    }

    /** Opens toFragment over this page in the same container, on the back stack so pop returns here. */
    fun start(toFragment: SupportFragment) {
        parentFragmentManager.beginTransaction()
            .add(id, toFragment, toFragment.javaClass.name)
            .hide(this)
            .addToBackStack(toFragment.javaClass.name)
            .commit()
    }

    /** Closes the top page of the manager this fragment belongs to. */
    fun pop() {
        parentFragmentManager.popBackStack()
    }
}
