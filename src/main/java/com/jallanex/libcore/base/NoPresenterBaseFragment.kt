package com.jallanex.libcore.base

/**
 * A page without a presenter or view model of its own; the same API as BaseFragment.
 */
abstract class NoPresenterBaseFragment : BaseFragment()
