// Stand-in for AndroidAutoSize: sets the density so the screen is the design size in dp wide (or high).
package me.jessyan.autosize

import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.Resources

object AutoSize {
    // From the manifest's meta-data design_width_in_dp, read on the first call with an activity.
    internal var designWidth = 0

    @JvmStatic
    fun autoConvertDensityOfGlobal(activity: Activity) {
        if (designWidth == 0) {
            val info = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            designWidth = info.metaData?.getInt("design_width_in_dp") ?: 0
        }
        AutoSizeCompat.autoConvertDensityOfGlobal(activity.resources)
    }
}

object AutoSizeCompat {
    @JvmStatic
    fun autoConvertDensityOfGlobal(resources: Resources) {
        if (AutoSize.designWidth > 0) autoConvertDensity(resources, AutoSize.designWidth.toFloat(), true)
    }

    @JvmStatic
    fun autoConvertDensity(resources: Resources, sizeInDp: Float, isBaseOnWidth: Boolean) {
        val metrics = resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        val density = (if (isBaseOnWidth) metrics.widthPixels else metrics.heightPixels) / sizeInDp
        metrics.density = density
        metrics.scaledDensity = density * system.scaledDensity / system.density
        metrics.densityDpi = (density * 160).toInt()
    }
}
