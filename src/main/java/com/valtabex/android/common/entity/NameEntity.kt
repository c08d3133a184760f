/*
 * Forms a tree: each entry keeps an id and a list of child entries, empty unless given.
 */
package com.valtabex.android.common.entity

import java.io.Serializable

data class NameEntity(var id: Int, var name: String = "",var time:String="",var list:MutableList<NameEntity> = mutableListOf()) : Serializable {

}
