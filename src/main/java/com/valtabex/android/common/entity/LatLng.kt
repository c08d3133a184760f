package com.valtabex.android.common.entity

/**
 * 文件描述：经纬度
 */
data class LatLng(var latitude:Double,var longitude:Double){

}
