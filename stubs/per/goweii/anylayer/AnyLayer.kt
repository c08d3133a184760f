// Stand-in for AnyLayer (per.goweii.anylayer): dialog and popup layers drawn over the activity's content view.
package per.goweii.anylayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat

object AnyLayer {
    @JvmStatic
    fun dialog(context: Context?): DialogLayer = DialogLayer(context)

    @JvmStatic
    fun popup(target: View): PopupLayer = PopupLayer(target)
}

open class DialogLayer(context: Context?) : Layer() {
    protected val activity: Activity =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()
    private var layoutId = 0
    private var background: ((View) -> Unit)? = null
    protected var contentGravity = Gravity.CENTER
    private var animatorCreator: AnimatorCreator? = null
    private var dataBinder: DataBinder? = null
    private var visibleListener: OnVisibleChangeListener? = null
    private val clickListeners = mutableListOf<Pair<OnClickListener, IntArray>>()
    private val dismissIds = mutableListOf<Int>()
    private var cancelOutside = true
    private var cancelBack = true
    protected var interceptOutside = true
    private var container: FrameLayout? = null
    private var content: View? = null
    private var backCallback: OnBackPressedCallback? = null

    fun contentView(layoutId: Int): DialogLayer = apply { this.layoutId = layoutId }

    fun backgroundColorRes(colorRes: Int): DialogLayer =
        apply { background = { it.setBackgroundColor(ContextCompat.getColor(activity, colorRes)) } }

    fun backgroundResource(resId: Int): DialogLayer = apply { background = { it.setBackgroundResource(resId) } }

    fun gravity(gravity: Int): DialogLayer = apply { contentGravity = gravity }

    fun contentAnimator(creator: AnimatorCreator): DialogLayer = apply { animatorCreator = creator }

    fun bindData(binder: DataBinder): DialogLayer = apply { dataBinder = binder }

    fun onVisibleChangeListener(listener: OnVisibleChangeListener): DialogLayer = apply { visibleListener = listener }

    fun onClick(listener: OnClickListener, vararg ids: Int): DialogLayer = apply { clickListeners.add(listener to ids) }

    fun onClickToDismiss(vararg ids: Int): DialogLayer = apply { dismissIds.addAll(ids.toList()) }

    @JvmName("onClickToDismissArray")
    fun onClickToDismiss(ids: IntArray): DialogLayer = onClickToDismiss(*ids)

    fun cancelableOnTouchOutside(cancelable: Boolean): DialogLayer = apply { cancelOutside = cancelable }

    fun cancelableOnClickKeyBack(cancelable: Boolean): DialogLayer = apply { cancelBack = cancelable }

    fun show() {
        if (container != null) return
        val parent = activity.findViewById<FrameLayout>(android.R.id.content)
        val root = FrameLayout(activity)
        background?.invoke(root)
        // A touch outside the content closes the layer, or passes through to the screen below.
        if (interceptOutside) root.setOnClickListener { if (cancelOutside) dismiss() }
        val view = LayoutInflater.from(activity).inflate(layoutId, root, false)
        view.isClickable = true
        place(parent, view, view.layoutParams as FrameLayout.LayoutParams)
        root.addView(view)
        parent.addView(root, FrameLayout.LayoutParams(-1, -1))
        container = root
        content = view
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (cancelBack) dismiss()
            }
        }.also { (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(it) }
        for ((listener, ids) in clickListeners) {
            ids.forEach { id -> getView<View>(id).setOnClickListener { listener.onClick(this, it) } }
        }
        dismissIds.forEach { getView<View>(it).setOnClickListener { dismiss() } }
        dataBinder?.bindData(this)
        // The in-animation starts once the content is laid out, so it knows its size.
        animatorCreator?.let { creator -> view.post { if (container === root) creator.createInAnimator(view).start() } }
        visibleListener?.onShow(this)
    }

    protected open fun place(parent: FrameLayout, view: View, params: FrameLayout.LayoutParams) {
        params.gravity = contentGravity
    }

    override fun <V : View> getView(id: Int): V = content!!.findViewById(id)

    override fun dismiss() {
        val root = container ?: return
        container = null
        backCallback?.remove()
        val out = animatorCreator?.createOutAnimator(content!!)
        if (out == null) {
            (root.parent as ViewGroup).removeView(root)
        } else {
            out.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    (root.parent as? ViewGroup)?.removeView(root)
                }
            })
            out.start()
        }
        visibleListener?.onDismiss(this)
    }
}

class PopupLayer(private val target: View) : DialogLayer(target.context) {
    private var horizontal = Align.Horizontal.CENTER
    private var vertical = Align.Vertical.BELOW
    private var inside = true

    // The direction follows from the two alignments here.
    fun align(direction: Align.Direction, horizontal: Align.Horizontal, vertical: Align.Vertical, inside: Boolean): PopupLayer =
        apply {
            this.horizontal = horizontal
            this.vertical = vertical
            this.inside = inside
        }

    fun outsideInterceptTouchEvent(intercept: Boolean): PopupLayer = apply { interceptOutside = intercept }

    // Puts the content next to the target view, measured inside the content frame.
    override fun place(parent: FrameLayout, view: View, params: FrameLayout.LayoutParams) {
        params.gravity = Gravity.TOP or Gravity.START
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.AT_MOST)
        )
        val t = IntArray(2).also { target.getLocationInWindow(it) }
        val p = IntArray(2).also { parent.getLocationInWindow(it) }
        val x = t[0] - p[0]
        val y = t[1] - p[1]
        var left = when (horizontal) {
            Align.Horizontal.CENTER -> x + (target.width - view.measuredWidth) / 2
            Align.Horizontal.TO_RIGHT -> x + target.width
        }
        val top = when (vertical) {
            Align.Vertical.CENTER -> y + (target.height - view.measuredHeight) / 2
            Align.Vertical.BELOW -> y + target.height
        }
        if (inside) left = left.coerceIn(0, maxOf(0, parent.width - view.measuredWidth))
        params.leftMargin = left
        params.topMargin = top
    }
}

object Align {
    enum class Direction { HORIZONTAL, VERTICAL }

    /**
     * Only these values exist in this stub; AnyLayer's Align also has TO_LEFT, ABOVE and the
     * ALIGN_ alignments.
     */
    enum class Horizontal { CENTER, TO_RIGHT }

    enum class Vertical { CENTER, BELOW }
}

object AnimatorHelper {
    @JvmStatic
    fun createBottomInAnim(target: View?): Animator = slide(target!!, View.TRANSLATION_Y, target.height.toFloat(), 0f)

    @JvmStatic
    fun createBottomOutAnim(target: View?): Animator = slide(target!!, View.TRANSLATION_Y, 0f, target.height.toFloat())

    @JvmStatic
    fun createTopInAnim(target: View?): Animator = slide(target!!, View.TRANSLATION_Y, -target.height.toFloat(), 0f)

    @JvmStatic
    fun createTopOutAnim(target: View?): Animator = slide(target!!, View.TRANSLATION_Y, 0f, -target.height.toFloat())

    @JvmStatic
    fun createLeftInAnim(target: View?): Animator = slide(target!!, View.TRANSLATION_X, -target.width.toFloat(), 0f)

    @JvmStatic
    fun createLeftOutAnim(target: View?): Animator = slide(target!!, View.TRANSLATION_X, 0f, -target.width.toFloat())

    private fun slide(target: View, property: android.util.Property<View, Float>, from: Float, to: Float): Animator =
        ObjectAnimator.ofFloat(target, property, from, to).setDuration(250)
}
