// Stand-in for Android-PickerView's OnItemSelectedListener: told the index the wheel settled on.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
