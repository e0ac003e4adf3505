// Stand-in for the Fragmentation library, on androidx fragments.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/** Pages opened with SupportFragment.start are on the back stack, so back closes them before the activity. */
open class SupportActivity : AppCompatActivity() {

    /** Pages open without animation, the only animator this app asks for. */
    open fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    fun <T : Fragment> findFragment(fragmentClass: Class<T>): T? = findFragmentIn(supportFragmentManager, fragmentClass)

    /** Adds the first page into the container, outside the back stack. */
    fun loadRootFragment(containerId: Int, toFragment: SupportFragment) {
        supportFragmentManager.beginTransaction().add(containerId, toFragment, toFragment.javaClass.name).commit()
    }
}

internal fun <T : Fragment> findFragmentIn(manager: FragmentManager, fragmentClass: Class<T>): T? =
    manager.fragments.firstOrNull { fragmentClass.isInstance(it) }?.let { fragmentClass.cast(it) }
