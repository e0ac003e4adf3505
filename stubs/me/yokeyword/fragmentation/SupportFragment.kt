// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app calls, on androidx fragments.
package me.yokeyword.fragmentation

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A page. Tab pages are children of one parent (loadMultipleRootFragment, showHideFragment);
 * full-screen pages are opened over this one with start and closed with pop (or the back key).
 */
open class SupportFragment : Fragment() {

    /** The child fragment of that class, or null. */
    fun <T : Fragment> findChildFragment(fragmentClass: Class<T>): T? =
        findFragmentIn(childFragmentManager, fragmentClass)

    /** Adds every non-null fragment into containerId of the child manager; only showPosition stays visible. */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: SupportFragment?) {
        val transaction = childFragmentManager.beginTransaction()
        toFragments.forEachIndexed { index, fragment ->
            if (fragment != null) {
                transaction.add(containerId, fragment, fragment.javaClass.name)
                if (index != showPosition) transaction.hide(fragment)
            }
        }
        transaction.commit()
    }

    /** Shows one child fragment and hides another (hide may be null or the same fragment). */
    fun showHideFragment(showFragment: SupportFragment?, hideFragment: SupportFragment?) {
        val transaction = childFragmentManager.beginTransaction()
        showFragment?.let { transaction.show(it) }
        if (hideFragment != null && hideFragment !== showFragment) transaction.hide(hideFragment)
        transaction.commit()
    }

    /**
     * Opens toFragment over this one: added to the same container of the same FragmentManager, this
     * page hidden beneath it, on the back stack so that pop or the back key returns here.
     */
    fun start(toFragment: SupportFragment) {
        val containerId = if (id != 0) id else (requireView().parent as ViewGroup).id
        val animator = (activity as? SupportActivity)?.fragmentAnimator
        parentFragmentManager.beginTransaction().apply {
            if (animator != null) {
                setCustomAnimations(animator.enter, animator.exit, animator.popEnter, animator.popExit)
            }
            add(containerId, toFragment, toFragment.javaClass.name)
            hide(this@SupportFragment)
            addToBackStack(toFragment.javaClass.name)
        }.commit()
    }

    /** Closes the top page of the manager this fragment belongs to. */
    fun pop() {
        parentFragmentManager.popBackStack()
    }
}
