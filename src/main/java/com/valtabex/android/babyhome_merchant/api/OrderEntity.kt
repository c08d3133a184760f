/*
 * Holds one order as a mutable data class, with its prices, delivery contact, cart items, an
 * OrderStatus object and refund or refusal text.
 */
package com.valtabex.android.babyhome_merchant.api

/**
 * All properties are non-null vars, so equals, hashCode and copy cover every field.
 */
data class OrderEntity(
    var actualPrice: Double,
    var address: String,
    var addressName: String,
    var addressPhone: String,
    var orderNumber:String,
    var cartList: List<OrderCart>,
    var deliverPrice: Double,
    var deliveryType: Int,
    var horsemanName: String,
    var orderTime:String,
    var horsemanPhone: String,
    var id: Int,
    var isSelfHelp: Int,
    var orderNo: String,
    var orderStatus: OrderStatus,
    var refundReason: String,
    var refuseReason: String,
    var remark: String,
    var shoppingCartPrice: Double,
    var statusTime: String,
    var totalPrice: Double
)
