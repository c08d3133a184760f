/*
 * Extension functions on BaseFragment and AppCompatActivity that build and show AnyLayer overlays:
 * a centered dialog that reports when it closes, two notices that close themselves, and wheel
 * pickers that slide up from the bottom. Every function chains AnyLayer's builder for content
 * layout, background, gravity or anchor, animators and listeners, then ends with show(), and
 * nothing is kept between calls. The pickers fill WheelView instances inside a DataBinder. When
 * the view with R.id.determine is clicked, they pass the chosen text, and for some an index or id,
 * to the caller's lambda and dismiss, while R.id.cancel only dismisses. The three-wheel picker
 * keeps its selected indices in local variables captured by its listeners, so the lower wheels
 * follow the upper ones.
 */
package com.valtabex.android.common

import android.animation.Animator
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.entity.NameEntity
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView

import per.goweii.anylayer.Align
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * The fragment's activity hosts the dialog. func runs from onDismiss, not from a click handler, so
 * it fires after the layer has closed; the click on the view with dismissViewResId is wired up
 * separately by onClickToDismiss.
 */
fun BaseFragment.showSimpleDialog(resLayout: Int, dismissViewResId: Int, func:()->Unit) {
    AnyLayer.dialog(activity)      //dialog方式展示Layer
            .contentView(resLayout)   //设置Layer显示的内容
            .backgroundColorRes(R.color.dialog_bg) //蒙层背景色
            .gravity(Gravity.CENTER) //设置Layer在屏幕内的重心
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                }

                override fun onDismiss(layer: Layer) {
                    func.invoke()
                }
            })
            .onClickToDismiss(intArrayOf(dismissViewResId))
            .show()
}

/**
 * Centered dialog that gives the caller no callback and closes itself 1500 ms after onShow; unlike
 * showSimpleDialog it sets no backgroundColorRes.
 */
fun BaseFragment.showAutoDismissSimpleDialog(resLayout: Int) {
    AnyLayer.dialog(activity)      //dialog方式展示Layer
            .contentView(resLayout)   //设置Layer显示的内容
            .gravity(Gravity.CENTER) //设置Layer在屏幕内的重心
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    // Handler() with no arguments binds to the looper of the thread running
                    // onShow, and the delayed dismiss is posted to that thread.
                    val handler = Handler()
                    handler.postDelayed({
                        layer.dismiss()
                    }, 1500)
                }

                override fun onDismiss(layer: Layer) {
                }
            })
            .show()
}

/**
 * Popup attached to anchorView, placed to its right and vertically centered per the Align
 * arguments, sliding in and out with the left-side animators, and closing 1500 ms after showing
 * like the dialog overload.
 */
fun BaseFragment.showAutoDismissSimpleDialog(resLayout: Int, anchorView: View) {
    AnyLayer.popup(anchorView)
            .align(Align.Direction.HORIZONTAL, Align.Horizontal.TO_RIGHT, Align.Vertical.CENTER, false)
            .outsideInterceptTouchEvent(false)
            .contentView(resLayout)
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createLeftInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createLeftOutAnim(target)
                }
            })
            .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
                override fun onShow(layer: Layer) {
                    val handler = Handler()
                    handler.postDelayed({
                        layer.dismiss()
                    }, 1500)
                }

                override fun onDismiss(layer: Layer) {

                }
            })
            .show()
}

/**
 * Single non-cyclic wheel over list; on determine the string at the wheel's currentItem goes to
 * determineListener, then the layer dismisses. list must be non-empty when confirmed, or
 * list[currentItem] throws. Example: list ["a","b","c"] with the wheel on position 1 gives "b".
 */
fun AppCompatActivity.showSingleSelector(list: MutableList<String>, determineListener: (String) -> Unit) {
    AnyLayer.dialog(this)      //dialog方式展示Layer
            .contentView(R.layout.dialog_single_wheel)   //设置Layer显示的内容
            .backgroundResource(R.color.dialog_bg) //蒙层背景色
            .gravity(Gravity.BOTTOM) //设置Layer在屏幕内的重心
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .bindData(object : Layer.DataBinder {
                // Views are looked up through layer.getView inside the layout given to
                // contentView, so the ids used here must exist in dialog_single_wheel.
                override fun bindData(layer: Layer) {
                    val wheelView1: WheelView = layer.getView<WheelView>(R.id.wheelView1)
                    wheelView1.setCyclic(false)
                    // The adapter wraps the same list the click handler reads, so a wheel position
                    // maps directly to a list index.
                    wheelView1.setAdapter(ArrayWheelAdapter(list))
                    layer.getView<TextView>(R.id.determine).setOnClickListener {
                        determineListener(list[wheelView1.currentItem])
                        layer.dismiss()
                    }
                }
            })
            .onClickToDismiss(intArrayOf(R.id.cancel))
            .show()
}

/**
 * Same picker as showSingleSelector but also passes the position: with ["a","b","c"] and the wheel
 * on position 2, determineListener gets ("c", 2).
 */
fun AppCompatActivity.showSingleIndexSelector(list: MutableList<String>, determineListener: (String, Int) -> Unit) {
    AnyLayer.dialog(this)      //dialog方式展示Layer
            .contentView(R.layout.dialog_single_wheel)   //设置Layer显示的内容
            .backgroundResource(R.color.dialog_bg) //蒙层背景色
            .gravity(Gravity.BOTTOM) //设置Layer在屏幕内的重心
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .bindData(object : Layer.DataBinder {
                override fun bindData(layer: Layer) {
                    val wheelView1: WheelView = layer.getView<WheelView>(R.id.wheelView1)
                    wheelView1.setCyclic(false)
                    wheelView1.setAdapter(ArrayWheelAdapter(list))
                    layer.getView<TextView>(R.id.determine).setOnClickListener {
                        determineListener(list[wheelView1.currentItem], wheelView1.currentItem)
                        layer.dismiss()
                    }
                }
            })
            .onClickToDismiss(intArrayOf(R.id.cancel))
            .show()
}

/**
 * Hour and minute wheels, both cyclic, with titleStr placed in R.id.title; confirming returns one
 * "hour:minute" string built from the two lists.
 */
fun AppCompatActivity.showTimeSelector(titleStr: String, determineListener: (String) -> Unit) {
    // Hours run from "09" to "24" and then "01" to "08", so index 0 is "09" and there is no "00"
    // entry; the wheel shows them in this order.
    val hourList=ArrayList<String>()
    hourList.add("09")
    hourList.add("10")
    hourList.add("11")
    hourList.add("12")
    hourList.add("13")
    hourList.add("14")
    hourList.add("15")
    hourList.add("16")
    hourList.add("17")
    hourList.add("18")
    hourList.add("19")
    hourList.add("20")
    hourList.add("21")
    hourList.add("22")
    hourList.add("23")
    hourList.add("24")
    hourList.add("01")
    hourList.add("02")
    hourList.add("03")
    hourList.add("04")
    hourList.add("05")
    hourList.add("06")
    hourList.add("07")
    hourList.add("08")

    val minuteList=ArrayList<String>()
    // Zero-pads single digits, so 5 becomes "05" and 42 stays "42", giving 60 entries from "00" to
    // "59".
    for (min in 0..59){
        if(min<10){
            minuteList.add("0"+min)
        }else{
            minuteList.add(min.toString())
        }

    }

    AnyLayer.dialog(this)      //dialog方式展示Layer
            .contentView(R.layout.dialog_time_wheel)   //设置Layer显示的内容
            .backgroundResource(R.color.dialog_bg) //蒙层背景色
            .gravity(Gravity.BOTTOM) //设置Layer在屏幕内的重心
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .bindData(object : Layer.DataBinder {
                override fun bindData(layer: Layer) {
                    val wheelView1: WheelView = layer.getView<WheelView>(R.id.wheelView1)
                    val wheelView2: WheelView = layer.getView<WheelView>(R.id.wheelView2)
                    wheelView1.setCyclic(true)
                    // Position 0 is set here before the adapter is attached; index 0 is "09" on
                    // the hour wheel and "00" on the minute wheel.
                    wheelView1.setCurrentItem(0)
                    wheelView1.setAdapter(ArrayWheelAdapter(hourList))
                    wheelView2.setCyclic(true)
                    wheelView2.setCurrentItem(0)
                    wheelView2.setAdapter(ArrayWheelAdapter(minuteList))
                    layer.getView<TextView>(R.id.title).text=titleStr
                    layer.getView<TextView>(R.id.determine).setOnClickListener {
                        // Reads both lists by the wheels' currentItem; hour position 1 with minute
                        // position 30 yields "10:30".
                        determineListener(hourList[wheelView1.currentItem]+":"+minuteList[wheelView2.currentItem])
                        layer.dismiss()
                    }
                }
            })
            .onClickToDismiss(intArrayOf(R.id.cancel))
            .show()
}

/**
 * Three linked wheels over a NameEntity tree in which each entry's list holds the next level down.
 * Confirming passes "name1-name2-name3" together with the id of the third-level entry. list,
 * list[0].list and list[0].list[0].list must be non-empty, since binding indexes each at 0, and
 * every branch reached by a reset to index 0 also needs a non-empty lower list.
 */
fun AppCompatActivity.showThreeSelector(list: MutableList<NameEntity>, determineListener: (String, Int) -> Unit) {
    AnyLayer.dialog(this)      //dialog方式展示Layer
            .contentView(R.layout.dialog_three_wheel)   //设置Layer显示的内容
            .backgroundResource(R.color.dialog_bg) //蒙层背景色
            .gravity(Gravity.BOTTOM) //设置Layer在屏幕内的重心
            .contentAnimator(object : Layer.AnimatorCreator {
                override fun createInAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomInAnim(target)
                }

                override fun createOutAnimator(target: View): Animator {
                    return AnimatorHelper.createBottomOutAnim(target)
                }
            })
            .bindData(object : Layer.DataBinder {
                override fun bindData(layer: Layer) {
                    val wheelView1: WheelView = layer.getView<WheelView>(R.id.wheelView1)
                    val wheelView2: WheelView = layer.getView<WheelView>(R.id.wheelView2)
                    val wheelView3: WheelView = layer.getView<WheelView>(R.id.wheelView3)
                    wheelView1.setCyclic(false)
                    wheelView1.setAdapter(NEWheelAdapter(list))
                    //实现联动的三级
                    wheelView2.setCyclic(false)
                    // The lower wheels start from the first branch of each level, matching the
                    // zeroed indices below.
                    wheelView2.setAdapter(NEWheelAdapter(list[0].list))
                    wheelView3.setCyclic(false)
                    wheelView3.setAdapter(NEWheelAdapter(list[0].list.get(0).list))
                    //需要默认成id
                    var wheelView3Id = list[0].list.get(0).list.get(0).id

                    // These indices are captured by the listeners and by the confirm click, which
                    // reads them instead of the wheels' currentItem.
                    var wheelView1Index = 0
                    var wheelView2Index = 0
                    var wheelView3Index = 0
                    // A moved wheel sends the wheels below it back to their first entry.
                    fun onSecondSelected(index: Int) {
                        wheelView2Index = index
                        wheelView3.setAdapter(NEWheelAdapter(list[wheelView1Index].list[index].list))
                        wheelView3.setCurrentItem(0)
                        wheelView3Index = 0
                        wheelView3Id = list[wheelView1Index].list[index].list[0].id
                    }
                    wheelView1.setOnItemSelectedListener(object : OnItemSelectedListener {
                        override fun onItemSelected(index: Int) {
                            // Must be assigned before onSecondSelected(0) runs, because that
                            // function reads wheelView1Index; otherwise wheel 3 would be built
                            // from the old first-level branch.
                            wheelView1Index = index
                            wheelView2.setAdapter(NEWheelAdapter(list[index].list))
                            wheelView2.setCurrentItem(0)
                            onSecondSelected(0)
                        }
                    })
                    wheelView2.setOnItemSelectedListener(object : OnItemSelectedListener {
                        // Wheel 2 shares the reset path, so picking a second-level entry also
                        // refreshes wheel 3 and its id.
                        override fun onItemSelected(index: Int) = onSecondSelected(index)
                    })
                    wheelView3.setOnItemSelectedListener(object : OnItemSelectedListener {
                        override fun onItemSelected(index: Int) {
                            // The index is stored first because the id lookup on the next
                            // statement reads it.
                            wheelView3Index = index
                            //获取到三级id
                            wheelView3Id = list[wheelView1Index].list[wheelView2Index].list[wheelView3Index].id
                        }
                    })
                    layer.getView<TextView>(R.id.determine).setOnClickListener {
                        // With stored indices 1, 0 and 2, this sends list[1].name + "-" +
                        // list[1].list[0].name + "-" + list[1].list[0].list[2].name together with
                        // that leaf's id, then closes the layer.
                        determineListener(list[wheelView1Index].name+"-"+list[wheelView1Index].list[wheelView2Index].name+"-"+list[wheelView1Index].list[wheelView2Index].list[wheelView3Index].name, wheelView3Id)
                        layer.dismiss()
                    }
                }
            })
            .onClickToDismiss(intArrayOf(R.id.cancel))
            .show()
}
