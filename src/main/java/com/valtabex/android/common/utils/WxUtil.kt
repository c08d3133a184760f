package com.valtabex.android.common.utils

import android.graphics.Bitmap
import com.valtabex.android.common.bmpToByteArray as compressToByteArray

/**
 * 微信分享用的工具
 */
object WxUtil {
    /**
     * 图片转PNG字节（分享缩略图），needRecycle为true时转换后回收图片
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray = compressToByteArray(bmp, needRecycle)
}
