/*
 * Pairs an integer id with a name, also serializable like Enum.
 */
package com.valtabex.android.common.entity

import java.io.Serializable

data class IdEntity(var id: Int, var name: String) : Serializable
