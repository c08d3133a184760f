/*
 * Generic response wrapper holding a status code, a message and typed data.
 */
package com.valtabex.android.babyhome_merchant.api

data class BaseResultEntity<T>(
    /**
     * 接口请求状态
     */
    var code: Int,
    /**提示信息 */
    var message: String,
    /**
     * 返回的数据
     */
    var data: T
)
