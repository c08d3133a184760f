/*
 * Pairs an order status name and shop name with an integer value.
 */
package com.valtabex.android.babyhome_merchant.api

data class OrderStatus(
    var name: String,
    var shopName: String,
    var value: Int
)
