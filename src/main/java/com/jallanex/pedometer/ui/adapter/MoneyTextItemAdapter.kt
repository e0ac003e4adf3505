/*
 * Shows each amount string as a RadioButton label with a 元 suffix, so 0.5 reads 0.5元.
 */
package com.jallanex.pedometer.ui.adapter

import android.widget.RadioButton
import com.jallanex.pedometer.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 多文本
 */
class MoneyTextItemAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.mine_cash_money_item) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val tvItem = helper.getView<RadioButton>(R.id.tv)
        tvItem.text = "${item}元"
        // Only the row whose string equals 0.5 is set checked. This method never sets isChecked to
        // false.
        if (item == "0.5")
            tvItem.isChecked = true

    }

}
