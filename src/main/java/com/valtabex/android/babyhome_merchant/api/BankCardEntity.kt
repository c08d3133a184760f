/*
 * Bank card record of three strings; Serializable, so instances can be passed as Serializable
 * extras.
 */
package com.valtabex.android.babyhome_merchant.api

import java.io.Serializable

data class BankCardEntity(
    var account:String,
    var bankCard:String,
    var bankCardAll:String
):Serializable
