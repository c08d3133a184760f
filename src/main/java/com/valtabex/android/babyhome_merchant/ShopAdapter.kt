/*
 * Shows each cart line of an order as a row with its name, quantity and price.
 */
package com.valtabex.android.babyhome_merchant

import com.valtabex.android.babyhome_merchant.api.OrderCart
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShopAdapter(list: MutableList<OrderCart>) : BaseQuickAdapter<OrderCart, BaseViewHolder>(
    R.layout.item_shop_list_layout, list
) {

    override fun convert(holder: BaseViewHolder, item: OrderCart) {
        // Quantity and price are shown by string concatenation; for number 2 and price 9.9 the row
        // reads "x2" and "￥9.9".
        holder.setText(R.id.title, item.name)
            .setText(R.id.number, "x" + item.number)
            .setText(R.id.price, "￥" + item.price)
    }


}
