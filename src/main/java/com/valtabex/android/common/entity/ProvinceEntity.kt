/*
 * Holds a province name with its cities, each carrying its own areas.
 */
package com.valtabex.android.common.entity

data class ProvinceEntity(var name:String,var city:List<CityEntity>){
}
