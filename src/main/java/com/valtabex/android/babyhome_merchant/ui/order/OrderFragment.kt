/*
 * Shows the merchant's order tab by inflating a layout that holds a container, then placing one
 * AfterSaleOrderChildFragment built with type 0 inside it.
 */
package com.valtabex.android.babyhome_merchant.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.base.BaseFragment

/**
 * 订单tab，显示商家的订单列表（type 0：全部订单）
 */
class OrderFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_order_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 重建时子Fragment由childFragmentManager恢复
        if (savedInstanceState == null) {
            // Running this only when there is no saved state keeps the child restored after
            // recreation; doing it again would throw that child away and build a fresh one.
            childFragmentManager.beginTransaction()
                .replace(R.id.container, AfterSaleOrderChildFragment.newInstance(0))
                .commit()
        }
    }
}
