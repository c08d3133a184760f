/*
 * Pairs an integer value with a name, serializable through java.io.Serializable.
 */
package com.valtabex.android.common.entity

import java.io.Serializable

data class Enum(var value: Int, var name: String) : Serializable
