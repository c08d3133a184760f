/*
 * Fetches the shop's details through StoreViewModel.getShopDetail and binds them to the screen's
 * views. It loads the data when the screen is created and again whenever a GOODS_REFRESH event
 * message arrives. The hours, notice and phone rows each open their own editing screen, passing
 * the shop id and the row's current value as extras.
 */
package com.valtabex.android.babyhome_merchant.ui.my.info

import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import kotlinx.android.synthetic.main.activity_store_info.*

class StoreInfoActivity: WhiteActionBarActivity() {

    val viewModel: StoreViewModel by viewModels()

    // Only GOODS_REFRESH triggers a reload; every other event state is ignored.
    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.GOODS_REFRESH -> {
                getData()
            }
            else -> {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        setActionBarTitle("门店信息")
        // The details screen is opened with no extras, unlike the editing rows set up in getData.
        storeDetails.setOnClickListener {
            Internals.internalStartActivity(this, StoreDetailsActivity::class.java, emptyArray())
        }
        getData()
    }

    // The row click listeners are attached inside the fetch callback, so they capture the latest
    // shop entity. Each reload replaces them, and until the first response arrives the rows have
    // no listener.
    private fun getData() {
        viewModel.getShopDetail {
            shopName.text = it.shopName
            categoryName.text = it.categoryName
            loadImage(it.shopLogo, logo)
            shopAddress.text = "${it.shopAddress}"
            notice.text = it.notice
            shopPhone.text = it.shopPhone
            businessTime.text = it.businessTime
            // The click parameter is named _ so that it still refers to the shop entity, not the
            // clicked view; the same applies to the two listeners below.
            businessTimeLayout.setOnClickListener { _ ->
                Internals.internalStartActivity(
                    this,
                    BusinessHoursActivity::class.java,
                    arrayOf(
                        "time" to it.businessTime,
                        "id" to it.shopId,
                        "day" to it.day
                    )
                )
            }
            noticeLayout.setOnClickListener { _ ->
                Internals.internalStartActivity(this, EditNoticeActivity::class.java, arrayOf("id" to it.shopId, "content" to it.notice))
            }
            phoneLayout.setOnClickListener { _ ->
                Internals.internalStartActivity(this, SetStorePhoneActivity::class.java, arrayOf("phone" to it.shopPhone, "id" to it.shopId))
            }
        }
    }

}
