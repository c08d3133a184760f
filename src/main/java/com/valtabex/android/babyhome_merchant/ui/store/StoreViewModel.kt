/*
 * Exposes the store-management API calls to the UI as callback-style methods on a ViewModel. Each
 * method starts a coroutine in viewModelScope with requestErrorHandler attached, awaits one
 * ApiServiceClient.apiService call and hands the outcome to the caller's lambda. Read calls pass
 * only the response's data field, while write calls pass the whole BaseResultEntity. No state is
 * kept between calls, and none of them depends on another being made first.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import androidx.lifecycle.viewModelScope

import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.GoodsCategoryEntity
import com.valtabex.android.babyhome_merchant.api.GoodsEntity
import com.valtabex.android.babyhome_merchant.api.StoreDetailsEntity
import com.valtabex.android.babyhome_merchant.api.StoreInfoEntity
import com.valtabex.android.babyhome_merchant.api.StoreMoneyEntity

import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch

import okhttp3.RequestBody

/**
 * Every request is tied to viewModelScope, so it is cancelled when the ViewModel is cleared and
 * its callback then never runs.
 */
class StoreViewModel : AppViewModel() {
    //获取配送费设置
    fun getGoodsConfig(func: (StoreInfoEntity) -> Unit) {
        // On success the callback runs on viewModelScope's main dispatcher, so it may touch views.
        // If the call throws, requestErrorHandler receives the exception and the callback is
        // skipped.
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getGoodsConfig().data)
        }
    }

    //获取商品配送详情
    fun getHorsemanInfo(func: (StoreMoneyEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getHorsemanInfo().data)
        }
    }

    //获取门店详情
    fun getShopDetail(func: (StoreDetailsEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getShopDetail().data)
        }
    }

    //修改门店在线状态
    fun setStoreStatus(isOpen: Int) {
        // The response is dropped and there is no callback, so the caller is not told whether the
        // change took effect; failures reach only requestErrorHandler.
        viewModelScope.launch(requestErrorHandler) {
            ApiServiceClient.apiService.setStoreStatus(isOpen)
        }
    }

    //设置接单开关
    fun setStoreOrderOpen(isOpen: Int) {
        viewModelScope.launch(requestErrorHandler) {
            ApiServiceClient.apiService.setStoreOrderOpen(isOpen)
        }
    }

    //设置起步价
    fun setStartPrice(price: String) {
        viewModelScope.launch(requestErrorHandler) {
            ApiServiceClient.apiService.setStartPrice(price)
        }
    }


    //获取分类列表
    fun getGoodsCategoryList(func: (List<GoodsCategoryEntity>) -> Unit) {
        // An empty list is passed to the callback as is, so the caller must handle the empty state
        // itself.
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getGoodsCategoryList().data)
        }
    }

    //添加分类
    fun addGoodsCategory(id: Int?, name: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // Unlike the getters, this hands over the whole result wrapper rather than its data. A
            // null id is forwarded unchanged to the API call.
            func(ApiServiceClient.apiService.addGoodsCategory(id, name))
        }
    }

    //删除分类
    fun deleteGoodsCategory(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.deleteGoodsCategory(id))
        }
    }

    //添加商品
    fun addGoods(requestBody: RequestBody, func: (BaseResultEntity<Any>) -> Unit) {
        // The body is sent as the caller built it, and nothing here checks it.
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.addGoods(requestBody))
        }
    }

    //删除商品
    fun deleteGoods(id: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.deleteGoods(id))
        }
    }


    fun getGoodsDetails(id: Int, func: (GoodsEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getGoodsDetails(id).data)
        }
    }

    fun upAndDown(id: Int, type: Int, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.upAndDown(id, type))
        }
    }

    fun getCategoryGoodsList(id: Int, func: (List<GoodsEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getCategoryGoodsList(id).data)
        }
    }

    /**
     * The ids arrive as one string, and its format is fixed by the caller.
     */
    fun sortGoods(ids: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.sortGoods(ids))
        }
    }
    /**
     * Each optional field defaults to null, so a caller can send only the fields it sets; the
     * nulls are forwarded to updateTime unchanged.
     */
    fun updateTime(
        id: Int,
        day: String? = null,
        startTime: String? = null,
        endTime: String? = null,
        func: (BaseResultEntity<Any>) -> Unit
    ) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.updateTime(id,day, startTime, endTime))
        }
    }
    fun updateNotice(id: Int,  type: Int,content: String, func: (BaseResultEntity<Any>) -> Unit) {
        // Both the type and the content go to the API as given, with no checks here.
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.updateNotice(id,type,content))
        }
    }

}
