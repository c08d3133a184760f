// Stand-in for SuperTextView's shape views (com.allen.library.shape): ShapeTextView, ShapeFrameLayout and their ShapeBuilder.
package com.allen.library.shape

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

// Solid colour, corner radius and stroke; into(view) makes them the view's background.
class ShapeBuilder {
    private var solidColor = Color.TRANSPARENT
    private var cornersRadius = 0f
    private var strokeColor = Color.TRANSPARENT
    private var strokeWidth = 0

    /**
     * Only the solid colour has a setter in this stub; the library's ShapeBuilder also has setters
     * for corners and stroke.
     */
    fun setShapeSolidColor(color: Int): ShapeBuilder = apply { solidColor = color }

    fun into(view: View) {
        view.background = GradientDrawable().apply {
            setColor(solidColor)
            cornerRadius = cornersRadius
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        }
    }

    // Reads app:shapeSolidColor, shapeCornersRadius, shapeStrokeColor and shapeStrokeWidth from the layout, if declared.
    internal fun read(view: View, attrs: AttributeSet?): ShapeBuilder {
        var found = false
        for (i in 0 until (attrs?.attributeCount ?: 0)) {
            val id = attrs!!.getAttributeNameResource(i)
            if (id == 0) continue
            val values = view.context.obtainStyledAttributes(attrs, intArrayOf(id))
            found = found or when (attrs.getAttributeName(i)) {
                "shapeSolidColor" -> true.also { solidColor = values.getColor(0, solidColor) }
                "shapeCornersRadius" -> true.also { cornersRadius = values.getDimension(0, 0f) }
                "shapeStrokeColor" -> true.also { strokeColor = values.getColor(0, strokeColor) }
                "shapeStrokeWidth" -> true.also { strokeWidth = values.getDimensionPixelSize(0, 0) }
                else -> false
            }
            values.recycle()
        }
        if (found) into(view)
        return this
    }
}

open class ShapeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    val shapeBuilder = ShapeBuilder().read(this, attrs)
}

open class ShapeFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val shapeBuilder = ShapeBuilder().read(this, attrs)
}
