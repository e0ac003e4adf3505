package com.jallanex.libcore.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment counterpart of IActivity; initView returns a non-null View rather than a layout id.
 */
interface IFragment{
    /**
     * 初始化视图，返回视图
     *
     * @param savedInstanceState savedInstanceState
     * @return 视图
     */
    fun initView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?):View

    /**
     * 初始化数据
     *
     * @param savedInstanceState savedInstanceState
     */
    fun initData(savedInstanceState: Bundle?)
}
