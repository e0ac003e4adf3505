// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app calls, on androidx fragments.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * An activity whose pages are fragments of its supportFragmentManager.
 *
 * Back: pages opened with SupportFragment.start are on that manager's back stack, and androidx's
 * OnBackPressedDispatcher pops it while it is not empty; with an empty stack back finishes the
 * activity. So the system back key closes the top page first, then the activity.
 */
open class SupportActivity : AppCompatActivity() {

    /** The animations of pages started in this activity; asked once, on first use. */
    val fragmentAnimator: FragmentAnimator by lazy { onCreateFragmentAnimator() }

    open fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    /** The fragment of that class added to this activity's manager, or null. */
    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? =
        findFragmentIn(supportFragmentManager, fragmentClass)

    /** Adds the first page into the container, outside the back stack. */
    fun loadRootFragment(containerId: Int, toFragment: SupportFragment) {
        supportFragmentManager.beginTransaction()
            .add(containerId, toFragment, toFragment.javaClass.name)
            .commit()
    }
}

internal fun <T : Fragment> findFragmentIn(manager: FragmentManager, fragmentClass: Class<T>): T? =
    manager.fragments.firstOrNull { fragmentClass.isInstance(it) }?.let { fragmentClass.cast(it) }
