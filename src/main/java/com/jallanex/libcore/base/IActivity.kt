package com.jallanex.libcore.base

import android.os.Bundle

/**
 * BaseActivity calls initView, then initData, in onCreate; returning 0 skips setContentView.
 */
interface IActivity {

    /**
     * 初始化视图，返回id
     *
     * @param savedInstanceState savedInstanceState
     * @return id
     */
    fun initView(savedInstanceState: Bundle?): Int

    /**
     * 初始化数据
     *
     * @param savedInstanceState savedInstanceState
     */
    fun initData(savedInstanceState: Bundle?)
}
