/*
 * Holds a named row for a sectioned list, flagged as either a header or an item.
 */
package com.valtabex.android.common.entity

import com.chad.library.adapter.base.entity.SectionEntity

data class SimpleSectionEntity(
        var name: String,
        override val isHeader: Boolean)
    : SectionEntity {
}
