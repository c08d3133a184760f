package com.valtabex.android.common.entity

/**
 * 文件描述：app升级用到的实体
 */
data class ApkEntity(
    var versionCode: Int,
    var isForceUpdate: Int,
    var preBaselineCode: String,
    var versionName: String,
    var downurl: String,
    var updateLog: String,
    var size: String,
    var hasAffectCodes: String
)
