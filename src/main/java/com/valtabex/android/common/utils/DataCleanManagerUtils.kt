/*
 * Sums and deletes files under the internal cache directory and, when external storage is mounted,
 * the external cache directory. Sizes are walked recursively and then formatted as short text.
 */
package com.valtabex.android.common.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 应用缓存（内部cache目录和外部cache目录）的大小与清除
 */
object DataCleanManagerUtils {

    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(cacheSize.toDouble())
    }

    fun cleanAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    //删除目录下的内容，目录本身保留
    private fun deleteDir(dir: File?) {
        dir?.listFiles()?.forEach {
            if (it.isDirectory) deleteDir(it)
            // Children are emptied first because File.delete fails on a non-empty directory.
            it.delete()
        }
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (!file.isDirectory) return file.length()
        // listFiles returns null on an I/O error, which counts as 0 here.
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    //格式化大小，例如 0K、12.5KB、1.2MB
    private fun getFormatSize(size: Double): String {
        // Example: 12800 bytes gives 12.5 KB, which is under 1024, so the result is "12.5KB";
        // anything below 1024 bytes reports "0K".
        val kiloByte = size / 1024
        if (kiloByte < 1) return "0K"
        val megaByte = kiloByte / 1024
        if (megaByte < 1) return format(kiloByte) + "KB"
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) return format(megaByte) + "MB"
        return format(gigaByte) + "GB"
    }

    /**
     * Rounds half up to one decimal and then drops a trailing zero, so 4096 bytes shows as "4KB",
     * not "4.0KB".
     */
    private fun format(value: Double) = BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
