package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.entity.Enum

/**
 * All fields are mutable and feed equals and hashCode, so reassigning any field changes the hash
 * of an instance already stored in a hash set.
 */
data class User(
        /**认证状态*/
        var authStatus: Enum,
        /**账户余额*/
        var balances: Double,
        /**创建时间*/
        var createTime: String,
        /**冻结余额*/
        var frozenBalances: Double,
        /**头像*/
        var headImage: String,
        /**用户id*/
        var id: Int,
        /**是否营业*/
        var isShopOpen: Int,
        /**电话号码*/
        var mobile: String,
        /**昵称*/
        var name: String,
        /**入住方式*/
        var passType: Int,
        /**学校id*/
        var schoolId: String,
        /**学校名称*/
        var schoolName: String,
        /**性别*/
        var sex: Enum, /**用户类型*/
        var type : Enum)
