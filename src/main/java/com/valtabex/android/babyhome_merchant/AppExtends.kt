/*
 * Adds a Context extension that opens a bottom-aligned dialog showing an order's timeline entries
 * and its order number. The entries go straight into TimeLineAdapter inside a RecyclerView whose
 * vertical scrolling is switched off. The close view dismisses the dialog.
 */
package com.valtabex.android.babyhome_merchant

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.babyhome_merchant.api.OrderEntity
import com.valtabex.android.common.entity.NameEntity
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

fun Context.showOrderTimeLine(item: OrderEntity, list: MutableList<NameEntity>) {
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_order_time_line_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {

            // Content slides in from the bottom and out to the bottom, matching the bottom gravity
            // set above.
            override fun createInAnimator(target: View): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }
        })
        .bindData(object : Layer.DataBinder {
            override fun bindData(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                // An anonymous LinearLayoutManager that reports it cannot scroll vertically, so
                // swipes on the timeline rows never scroll the list itself.
                recyclerView.layoutManager =
                    object : LinearLayoutManager(this@showOrderTimeLine) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                // The caller's list is handed to the adapter as is; TimeLineAdapter uses its size
                // to decide which connector lines to hide on the first and last rows.
                recyclerView.adapter = TimeLineAdapter(list)
                // The label prefix is followed by the order's number, for example "订单编号：" then the
                // value of item.orderNo.
                layer.getView<TextView>(R.id.orderNo).text = "订单编号：${item.orderNo}"
            }
        })
        .onClickToDismiss(R.id.close)
        .show()
}
