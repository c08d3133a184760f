/*
 * Holds a tab's title and two drawable resource ids and returns them unchanged through the
 * CustomTabEntity getters: the selected icon for the active tab, the other for the rest.
 */
package com.valtabex.android.common.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * CommonTabLayout的tab数据
 */
class TabEntity(
    private val title: String,
    private val selectedIcon: Int,
    private val unSelectedIcon: Int
) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
