package com.valtabex.android.babyhome_merchant.api

/**
 *@Description:用于返回3个数据的实体
 */
data class BaseThreeResultEntity<T, V, H>(
    /**
     * 接口请求状态
     */
    var code: Int,
    /**提示信息 */
    var message: String,
    var data: T,
    var data1: V,
    var data2: H
)
