/*
 * Holds one server reply's numeric code, message text and payload of type T.
 */
package com.valtabex.android.babyhome_merchant.api

data class AnyResultEntity<T>(
    var code: Int?,
    var message: String?,
    var data: T
)
