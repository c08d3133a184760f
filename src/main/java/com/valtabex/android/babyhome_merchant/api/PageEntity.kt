package com.valtabex.android.babyhome_merchant.api

/**
 * list is non-null, so an empty page is an empty list.
 */
data class PageEntity<T>(
    var list: List<T>,
    var totalPage: Int
)
