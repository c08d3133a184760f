package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.entity.Enum

/**
 * Every field is non-null, yet most only carry data while authStatus is the can-apply or rejected
 * state, and reason only when rejected. Check authStatus before relying on the rest.
 */
data class AuthEntity(
    var authStatus: Enum, //枚举 认证状态
    var business:String,//String 商家类型 (bus=企业，indi=个人) (状态为可认证和已拒绝时)
    /**
     * 机构类型
     */
    var businessId:Int,

    var businessLicense:String, //String 营业执照(状态为可认证和已拒绝时)
    var headImage:String, //String 个人头像(状态为可认证和已拒绝时)
    var idCardBack:String, //String 身份证反面(状态为可认证和已拒绝时)
    var idCardFront:String, //String 身份证正面(状态为可认证和已拒绝时)
    var idCardNo:String, //String 身份证号码(状态为可认证和已拒绝时)
    var ocrIdCardNo:String, //String OCR识别
    var ocrTruename:String, //OCR识别
    var reason:String, //String 拒绝原因(状态为已拒绝时)
    /**
     * 商铺定位信息
     */
    var shopAddress:String, //店铺地址String (状态为可认证和已拒绝时)
    var shopDetailAddress:String,
    var shopAddressId:Int,//region表id
    var shopImage:String, //String 门证照片(状态为可认证和已拒绝时)

    var shopLogo:String, //String 店铺Logo(状态为可认证和已拒绝时)
    var shopName:String, //String 店铺名称(状态为可认证和已拒绝时)
    var shopPhone:String, //String 店铺电话(状态为可认证和已拒绝时)
    var studentCard:String, /*String 学生证(状态为可认证和已拒绝时)*/
    var truename:String /*String 真实姓名(状态为可认证和已拒绝时)*/
)
