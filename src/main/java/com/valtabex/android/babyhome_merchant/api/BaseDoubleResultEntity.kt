/*
 * Result wrapper with a code, a message and two separately typed payloads, data and data1.
 */
package com.valtabex.android.babyhome_merchant.api

data class BaseDoubleResultEntity<T,V>(
        var code: Int,
        var message: String,
        var data:T,
        var data1:V
)
