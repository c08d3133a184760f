/*
 * Runs merchant order requests without holding any state. Each method starts a coroutine in
 * viewModelScope with requestErrorHandler added to its context, reads ApiServiceClient.apiService,
 * makes one request and hands the result to the caller's callback. The calls are independent and
 * may overlap, so no order between them is enforced.
 */
package com.valtabex.android.babyhome_merchant.ui.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.OrderEntity
import com.valtabex.android.babyhome_merchant.api.PageEntity
import com.valtabex.android.common.entity.NameEntity
import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch

/**
 * viewModelScope is cancelled when this ViewModel is cleared, which ends any request coroutine
 * still running.
 */
class OrderViewModel : ViewModel() {


    /**
     * 获取订单
     */
    fun getOrderList(
        pageNo: Int,
        type: Int,
        func: (PageEntity<OrderEntity>) -> Unit,
    ) {
        // If the request throws, func is skipped and the coroutine fails with requestErrorHandler
        // in its context.
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // Only the data payload is passed on, not the wrapper that the action methods below
            // return whole.
            func.invoke(apiService.getOrderList(pageNo, type).data)
        }
    }



    /**
     *接受或拒绝订单
     */
    fun refuseOrAccept(
        id: Int,
        type: Int,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // The whole BaseResultEntity is passed on, so the caller checks the outcome itself.
            func.invoke(apiService.refuseOrAccept(id, type))
        }
    }


    /**
     *取消订单
     */
    fun cancelOrder(
        id: Int,
        type: Int,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            func.invoke(apiService.cancelOrder(id, type))
        }
    }

    /**
     *完成订单
     */

    fun finishOrder(
        id: Int,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            func.invoke(apiService.finishOrder(id))
        }
    }
    /**
     *订单轨迹
     */

    fun orderTrack(
        id: Int,
        func: (List<NameEntity>) -> Unit,
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // The track list is unwrapped from data, as the page is in getOrderList.
            func.invoke(apiService.orderTrack(id).data)
        }
    }


    /**
     *退款
     */

    fun refund(
        id: Int,
        type:Int,
        reason:String?,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // A null reason is passed to the request unchanged.
            func.invoke(apiService.refund(id,type,reason))
        }
    }

    /**
     *打印订单
     */

    fun printOrder(
        id: Int,
        func: (BaseResultEntity<Any>) -> Unit,
    ) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // Only the order id is sent, as in finishOrder.
            func.invoke(apiService.printOrder(id))
        }
    }
}
