/*
 * Lets the user pick weekdays and returns them as a comma-separated string of day numbers. An
 * incoming "day" extra preloads selectedList before the RecyclerView is set up, so the first bind
 * already shows that selection. The inner adapter draws each of the seven day labels from
 * selectedList, and tapping a row toggles its position and redraws the list. Save rejects an empty
 * selection, otherwise it writes "day" back and finishes with RESULT_OK.
 */
package com.valtabex.android.babyhome_merchant.ui.my.info

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import splitties.toast.toast

class BusinessDayActivity : WhiteActionBarActivity() {
    /**
     * Holds selected 0-based positions in the order they were added, not sorted: tapping Wednesday
     * then Monday gives [2, 0] and saves as "3,1".
     */
    val selectedList = mutableListOf<Int>()

    /**
     * Positions 0 to 6 map to Monday through Sunday; built lazily on first use in
     * initRecyclerView.
     */
    private val adapter by lazy {
        Adapter(
            mutableListOf(
                "每周一", "每周二",
                "每周三", "每周四", "每周五", "每周六",
                "每周日"
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_day)
        setActionBarTitle("营业日")
        setConfirmButtonOnClickListener("保存") {
            if (selectedList.isEmpty()) {
                toast("请至少选择一天")
                return@setConfirmButtonOnClickListener
            }
            // Days are passed on 1-based, the list holds 0-based positions
            val builder = StringBuilder()
            // Example: selectedList [0, 4] becomes "1,5".
            selectedList.forEachIndexed { index, position ->
                if (index > 0) builder.append(",")
                builder.append(position + 1)
            }
            // Reuses the incoming intent, so any other extras it carried go back to the caller,
            // and the old "day" value is replaced.
            intent.putExtra("day", builder.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // A missing or blank extra leaves nothing selected; "2,7" becomes [1, 6]. Each part must
        // parse as an integer or toInt throws.
        intent.getStringExtra("day")?.takeIf { it.isNotBlank() }?.split(",")?.let {
            selectedList.addAll(it.map { it.toInt() - 1 })
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    inner class Adapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_business_day_layout, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.text, item)
            val icon = holder.getView<ImageView>(R.id.icon)
            // The row's layout position is the value looked up in selectedList.
            if (selectedList.contains(holder.layoutPosition)) {
                icon.setBackgroundResource(R.mipmap.ic_selected)
            } else {
                icon.setBackgroundResource(R.mipmap.ic_unselected)
            }
            // Hides the divider only on the last row, position 6.
            holder.getView<View>(R.id.line).isVisible = holder.layoutPosition != data.size - 1
            holder.itemView.setOnClickListener {
                if (selectedList.contains(holder.layoutPosition)) {
                    // On a MutableList<Int> this removes by value, not by index, so it drops the
                    // tapped position wherever it sits in the list.
                    selectedList.remove(holder.layoutPosition)
                } else {
                    selectedList.add(holder.layoutPosition)
                }
                // Rebinds every row so each icon matches the updated selection.
                notifyDataSetChanged()
            }
        }
    }

}
