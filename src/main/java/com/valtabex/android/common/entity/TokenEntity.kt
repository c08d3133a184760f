/*
 * Pairs a token with its head part as one immutable value.
 */
package com.valtabex.android.common.entity

data class TokenEntity(
        val tokenHead: String,
        val token: String)
