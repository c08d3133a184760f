/*
 * Feeds a list of NameEntity to the picker wheel, showing each entry's name and finding entries by
 * name.
 */
package com.valtabex.android.common

import com.contrarywind.adapter.WheelAdapter
import com.valtabex.android.common.entity.NameEntity

/**
 * 三级选择器的滚轮数据，显示每项的name
 */
class NEWheelAdapter(private val list: List<NameEntity>) : WheelAdapter<String> {
    override fun getItemsCount(): Int = list.size

    override fun getItem(index: Int): String = list[index].name

    /**
     * Returns -1 when no item has that name; when names repeat, the first index wins.
     */
    override fun indexOf(o: String): Int = list.indexOfFirst { it.name == o }
}
