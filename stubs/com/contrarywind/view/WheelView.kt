// Stand-in for Android-PickerView's WheelView, on the platform's NumberPicker wheel: adapter, cyclic, current item, listener.
package com.contrarywind.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener

/**
 * Built on NumberPicker in this stub; the library's WheelView is its own View that draws the
 * wheel.
 */
class WheelView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {
    private var cyclic = true

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    val currentItem: Int
        get() = value

    fun setCurrentItem(index: Int) {
        value = index
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
        wrapSelectorWheel = cyclic
    }

    // An empty list shows one blank row.
    fun setAdapter(adapter: WheelAdapter<*>) {
        val items = Array(adapter.getItemsCount()) { adapter.getItem(it).toString() }
        displayedValues = null
        minValue = 0
        maxValue = maxOf(items.size - 1, 0)
        displayedValues = if (items.isEmpty()) arrayOf("") else items
        wrapSelectorWheel = cyclic
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        setOnValueChangedListener { _, _, index -> listener.onItemSelected(index) }
    }
}
