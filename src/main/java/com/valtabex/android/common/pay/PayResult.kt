/*
 * Pulls the resultStatus and result strings from the raw map; a null map or a missing key leaves
 * that field null.
 */
package com.valtabex.android.common.pay

/**
 * 支付宝支付结果，由PayTask.payV2返回的map构建
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
}
