/*
 * Holds a city name together with the list of its area names.
 */
package com.valtabex.android.common.entity

data class CityEntity(var name:String,var area:List<String>){
}
