// Stand-in for splitties-resources: color(resId) on a Context or View, the colour a resource names.
package splitties.resources

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat

fun Context.color(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun View.color(colorRes: Int): Int = context.color(colorRes)
