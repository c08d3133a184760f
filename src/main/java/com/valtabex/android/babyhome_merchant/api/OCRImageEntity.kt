/*
 * Plain data holder for an OCR result: recognized ID card number and name, with status and url.
 */
package com.valtabex.android.babyhome_merchant.api

data class OCRImageEntity(
    var ocrIdCardNo: String,
    var ocrTruename: String,
    var status: Int,
    var url: String
)
