package com.valtabex.android.common

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.entity.SimpleSectionEntity
import com.google.android.flexbox.FlexboxLayoutManager
import com.gyf.immersionbar.ImmersionBar
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

//添加头像的popup
fun AppCompatActivity.showPhotoSelector() {
    // A bottom sheet that slides in from below. Its content layout has no click handling wired
    // here.
    AnyLayer.dialog(
        (this)
    )
        .contentView(R.layout.dialog_select_photo_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

//选择支付方式
fun BaseFragment.showPaySelector() {
    // requireActivity() throws IllegalStateException if the fragment is not attached to an
    // activity.
    AnyLayer.dialog(
        (requireActivity())
    )
        .contentView(R.layout.dialog_select_pay_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

fun AppCompatActivity.showCustomerServiceSelector() {
    AnyLayer.dialog(
        (this)
    )
        .contentView(R.layout.dialog_select_customer_service_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

fun BaseFragment.showCustomerServiceSelector() {
    // Unlike showPaySelector, this passes the nullable activity rather than requireActivity().
    AnyLayer.dialog(
        (activity)
    )
        .contentView(R.layout.dialog_select_customer_service_layout)
        .backgroundResource(R.color.dialog_bg)
        .gravity(Gravity.BOTTOM)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createBottomOutAnim(target)
            }

        }).show()
}

/**
 * layout中分类的下拉列表
 *
 * @param targetView View
 * @param list List<String>
 * @param default String 默认
 * @param showFun Function0<Unit>
 * @param dismissFun Function1<String, Unit>
 */
fun AppCompatActivity.showTopLayer(
    targetView: View,
    list: List<String>,
    default: String,
    showFun: () -> Unit,
    dismissFun: (String) -> Unit
) {
    // The adapter is built once per call, outside onShow, so onDismiss reads the same selection
    // state the click handler wrote.
    val adapter = SingleListSelectorAdapter(list)
    AnyLayer.popup(targetView)
        .contentView(R.layout.dialog_top_layer_layout)
        .backgroundColorRes(R.color.dialog_bg,)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }

        }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(this@showTopLayer)
                // The selection is reset to default on every show. A dismiss without any click
                // therefore reports default unchanged.
                adapter.setSelectedItem(default)
                recyclerView.adapter = adapter
                // Positions index straight into list, so the adapter must show list one row per
                // item in the same order.
                adapter.setOnItemClickListener { _, _, position ->
                    adapter.setSelectedItem(list[position])
                    adapter.notifyDataSetChanged()
                    // The selection is stored before dismissing, so onDismiss passes the clicked
                    // item to dismissFun.
                    layer.dismiss()
                }
                showFun()
            }

            // This runs on every dismissal, including a tap on the background, and always gets the
            // current selected item.
            override fun onDismiss(layer: Layer?) {
                dismissFun(adapter.getSelectedItem())
            }

        })
        .show()
}

/**
 *多选列表（layout）
 *
 * @param targetView View
 * @param list List<String>  所有选项
 * @param default List<String> 默认选项
 * @param showFun Function0<Unit>  打开事件
 * @param dismissFun Function1<List<String>, Unit> dismiss事件（返回选择的内容）
 */
fun AppCompatActivity.showMultipleChoiceLayer(
    targetView: View,
    list: List<String>,
    default: List<String>,
    showFun: () -> Unit,
    dismissFun: (List<String>) -> Unit
) {
    val adapter = MultipleChoiceAdapter(list)
    AnyLayer.popup(targetView)
        .contentView(R.layout.dialog_multiple_choice_layout)
        .backgroundColorRes(R.color.dialog_bg,)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }

        }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = FlexboxLayoutManager(this@showMultipleChoiceLayer)
                // Called on each show, so earlier toggles from a previous show do not survive
                // unless default carries them.
                adapter.setSelectedList(default)
                recyclerView.adapter = adapter
                // A click toggles the item by equality: present means removed, absent means added.
                // The popup stays open so several items can be picked.
                adapter.setOnItemClickListener { _, _, position ->
                    if (adapter.selectedList.contains(list[position])) {
                        adapter.selectedList.remove(list[position])
                    } else {
                        adapter.selectedList.add(list[position])
                    }
                    adapter.notifyDataSetChanged()
                }
                showFun()
            }

            override fun onDismiss(layer: Layer?) {
                // dismissFun receives adapter.selectedList itself, the same list the click handler
                // edits.
                dismissFun(adapter.selectedList)
            }

        }).show()
}

/**
 * 多选列表（section）
 *
 * @param targetView View
 * @param list List<SimpleSectionEntity>
 * @param default List<SimpleSectionEntity>
 * @param showFun Function0<Unit>
 * @param dismissFun Function1<List<SimpleSectionEntity>, Unit>
 */
fun AppCompatActivity.showMultipleChoiceSectionLayer(
    targetView: View,
    list: List<SimpleSectionEntity>,
    default: List<SimpleSectionEntity>,
    showFun: () -> Unit,
    dismissFun: (List<SimpleSectionEntity>) -> Unit
) {
    val adapter = MultipleChoiceSectionAdapter(list)
    AnyLayer.popup(targetView)
        .contentView(R.layout.dialog_multiple_choice_layout)
        .backgroundColorRes(R.color.dialog_bg,)
        .contentAnimator(object : Layer.AnimatorCreator {
            override fun createInAnimator(target: View?): Animator {
                return AnimatorHelper.createTopInAnim(target)
            }

            override fun createOutAnimator(target: View?): Animator {
                return AnimatorHelper.createTopOutAnim(target)
            }

        }).onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
                val recyclerView = layer.getView<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = FlexboxLayoutManager(this@showMultipleChoiceSectionLayer)
                adapter.setSelectedList(default)
                recyclerView.adapter = adapter
                adapter.setOnItemClickListener { _, _, position ->
                    if (adapter.selectedList.contains(list[position])) {
                        adapter.selectedList.remove(list[position])
                    } else {
                        adapter.selectedList.add(list[position])
                    }
                    adapter.notifyDataSetChanged()
                }
                showFun()
            }

            override fun onDismiss(layer: Layer?) {
                dismissFun(adapter.selectedList)
            }

        }).show()
}

/**
 * 缺省页面
 * @param image Int
 * @param text String
 * @return View
 */
fun Context.getEmptyView(image:Int,text:String):View{
    // Inflated with a null parent, so the root's layout_* attributes are not applied until a
    // parent adds it.
    val root = View.inflate(this, R.layout.empty_data_layout, null)
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text=text
    // The image is set as the background, not the source, so it fills the view bounds.
    root.findViewById<ImageView>(R.id.image).setBackgroundResource(image)
    return root
}

fun BaseFragment.getEmptyView(image:Int,text:String):View{
    val root = View.inflate(activity, R.layout.empty_data_layout, null)
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text=text
    root.findViewById<ImageView>(R.id.image).setBackgroundResource(image)
    return root
}

fun BaseFragment.getTopEmptyView(image:Int,text:String):View{
    val root = View.inflate(activity, R.layout.empty_data_top_layout, null)
    val textView = root.findViewById<TextView>(R.id.text)
    textView.text=text
    root.findViewById<ImageView>(R.id.image).setBackgroundResource(image)
    return root
}

/**
 * 10111111155  格式化为101****1155
 * @param mobile String
 * @return String
 */
fun formatMobile(mobile:String):String{
    // Needs at least 11 characters, or substring throws StringIndexOutOfBoundsException.
    // Characters 3 to 6 become four asterisks and anything past index 10 is dropped, so
    // "10111111155" gives "101" + "****" + "1155".
    return "${mobile.substring(0,3)}****${mobile.substring(7,11)}"
}
fun Activity.initSystemBar(statusBarDarkFont:Boolean=true,titleBar:View?=null){
    // keyboardEnable(true) lets ImmersionBar adjust the layout when the soft keyboard opens.
    val immersionBar = ImmersionBar.with(this).statusBarDarkFont(statusBarDarkFont).keyboardEnable(true)
    if (titleBar != null) {
        immersionBar.titleBar(titleBar)
    }
    // init() applies the settings, so every option must be set before this call.
    immersionBar.init()
}
fun Fragment.initSystemBar(statusBarDarkFont:Boolean=true,titleBar:View?=null){
    val immersionBar = ImmersionBar.with(this).statusBarDarkFont(statusBarDarkFont).keyboardEnable(true)
    if (titleBar != null) {
        immersionBar.titleBar(titleBar)
    }
    immersionBar.init()
}

/**
 * level: 1:13号字体；2:15；3:17；4:19；5:21；其他23号字体
 */
fun getFontSize(level: Int): Int {
    // Levels 1 to 5 map to 13 + 2 × (level − 1), so level 3 gives 17. Any other value, including 0
    // and negatives, gives 23.
    return when (level) {
        1-> 13
        2 -> 15
        3 -> 17
        4 -> 19
        5 -> 21
            else -> 23
    }
}

/*
  index简易数字转字母
 */
fun numToLetter(index: Int): String {
    // Only 0 to 4 map to A to E. Every other index, negatives included, gives "F", so index 6 also
    // returns "F".
    return when (index) {
        0 -> "A"
        1 -> "B"
        2 -> "C"
        3 -> "D"
        4 -> "E"
            else -> "F"
    }
}
