package com.valtabex.android.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.view.Gravity
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.base.BaseFragment
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Forces portrait first. Only on API 26+ and only for a translucent or floating window is the
 * stored orientation then reset to unspecified, so opaque activities keep portrait.
 */
fun AppCompatActivity.fix8Crash() {
    //修改screenOrientation为UNSPECIFIED时的崩溃
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (this.isTranslucentOrFloating()) {
            this.fixOrientation()
        }
    }
}

/**
 * Reads the hidden Window styleable and the hidden static ActivityInfo.isTranslucentOrFloating by
 * reflection. Any failure (class, field or method missing, access refused) is printed and yields
 * false, which skips the orientation reset.
 */
fun Activity.isTranslucentOrFloating(): Boolean {
    var isTranslucentOrFloating = false
    try {
        @SuppressLint("PrivateApi") val styleableRes = Class.forName("com.android.internal.R\$styleable").getField("Window")
            .get(null) as IntArray
        val ta = obtainStyledAttributes(styleableRes)
        val m = ActivityInfo::class.java.getMethod(
            "isTranslucentOrFloating",
            TypedArray::class.java
        )
        m.isAccessible = true
        // The receiver is null because the method is static.
        isTranslucentOrFloating = m.invoke(null, ta) as Boolean
        m.isAccessible = false
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return isTranslucentOrFloating
}

/**
 * Writes the private mActivityInfo field directly instead of going through requestedOrientation.
 * Returns true only when the write succeeded, and false after any reflection error.
 */
fun Activity.fixOrientation(): Boolean {
    try {
        @SuppressLint("DiscouragedPrivateApi") val field = Activity::class.java.getDeclaredField("mActivityInfo")
        field.isAccessible = true
        val o = field[this] as ActivityInfo
        o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        field.isAccessible = false
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
/**
 * 显示自定义样式的dialog（居中）
 */
fun AppCompatActivity.showSimpleDialog(@LayoutRes resLayout: Int) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData(simpleDialogBinder1())
        .show()
}

fun AppCompatActivity.showSimpleDialog(@LayoutRes resLayout: Int, @IdRes dismissViewResId: Int) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData(simpleDialogBinder2())
        .onClickToDismiss(dismissViewResId)
        .show()
}

fun AppCompatActivity.showSimpleDialog(@LayoutRes resLayout: Int, @IdRes dismissViewResId: Int, func: () -> Unit) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .onVisibleChangeListener(object : Layer.OnVisibleChangeListener {
            override fun onShow(layer: Layer) {
            }

            // Runs on every dismissal, whether it comes from the dismiss view, an outside touch or
            // the back key.
            override fun onDismiss(layer: Layer) {
                func()
            }
        })
        .bindData(simpleDialogBinder4())
        .onClickToDismiss(dismissViewResId)
        .show()
}

fun AppCompatActivity.showHintDialog(hint: String, func: () -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(hintDialogBinder1(hint,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

/**
 * Both button texts default to 取消 and 确定, so only the hint and the callback are required.
 */
fun AppCompatActivity.showLeftHintDialog(hint: String, cancelBtnText: String = "取消",okBtnText: String = "确定", func: () -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(leftHintDialogBinder2(hint,cancelBtnText,okBtnText,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

fun BaseFragment.showLeftHintDialog(hint: String, okBtnText: String = "确定", func: () -> Unit) {
    // requireActivity throws IllegalStateException if the fragment is not attached, so call this
    // only while attached.
    AnyLayer.dialog(this.requireActivity())
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(leftHintDialogBinder4(hint,okBtnText,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

/**
 * Outside touch and the back key are both disabled and no dismiss view is set, so the dialog
 * closes only through the buttons wired by the binder.
 */
fun AppCompatActivity.showHintDialog(hint: String, func: () -> Unit,cancelFunc: () -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .bindData(hintDialogBinder2(hint,cancelFunc,func))
            .show()
}

/**
 * The callbacks reach the binder reordered (func2, func3, cancelFunc, func), so keep both orders
 * in step when editing.
 */
fun BaseActivity.showAgreementHintDialog(func: () -> Unit, cancelFunc: () -> Unit,func2: () -> Unit, func3: () -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .bindData(agreementHintDialogBinder1(func2,func3,cancelFunc,func))
            .show()
}

/**
 * Same lock as above but with no binder, so func receives the layer and must itself provide a way
 * to dismiss it.
 */
fun AppCompatActivity.showHintDialog(func: (Layer) -> Unit) {
    AnyLayer.dialog(this)
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .bindData {
                func.invoke(it)
            }
            .show()
}

fun BaseFragment.showHintDialog(hint: String, func: () -> Unit) {
    AnyLayer.dialog(this.requireActivity())
            .contentView(R.layout.dialog_simple_layout)
            .backgroundColorRes(R.color.dialog_bg)
            .gravity(Gravity.CENTER)
            .bindData(hintDialogBinder4(hint,func))
            .onClickToDismiss(R.id.cancel)
            .show()
}

fun FragmentActivity.showSimpleHintDialog(content: String){
    AnyLayer.dialog(this)
        .contentView(R.layout.dialog_simple_hint_layout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData {
            it.getView<TextView>(R.id.hint).text =content
        }
        .onClickToDismiss(R.id.close)
        .show()
}

//全局的dialog弹出方法（最终）
fun FragmentActivity.showSimpleDialog(@LayoutRes resLayout: Int, @IdRes dismissViewResId: Int,onShow:(Layer)->Unit) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData {
            onShow(it)
        }
        .onClickToDismiss(dismissViewResId)
        .show()
}
//全局的dialog弹出方法（最终）不能点击外面关闭
fun FragmentActivity.showSimpleDialog(@LayoutRes resLayout: Int,onShow:(Layer)->Unit) {
    AnyLayer.dialog(this)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .cancelableOnTouchOutside(false)
        .cancelableOnClickKeyBack(false)
        .bindData {
            onShow(it)
        }
        .show()
}


fun BaseFragment.showSimpleDialog(@LayoutRes resLayout: Int) {
    AnyLayer.dialog(this.activity)
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData(simpleDialogBinder7())
        .show()
}

/**
 * 显示自定义样式的dialog（居中）
 */
fun BaseFragment.showSimpleDialog(@LayoutRes resLayout: Int, onShow: (Layer) -> Unit) {
    AnyLayer.dialog(this.requireActivity())
        .contentView(resLayout)
        .backgroundColorRes(R.color.dialog_bg)
        .gravity(Gravity.CENTER)
        .bindData {
            onShow(it)
        }
        .show()
}
