/*
 * Shows a camera scanner and returns the first scanned text that contains a colon to the caller,
 * as RESULT_OK data under QRCODE_CODE. The camera runs only between onStart and onStop, and
 * onDestroy frees the scanner view. A switch toggles the flashlight, and a camera error shows a
 * message and closes the screen.
 */
package com.valtabex.android.common.scan

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.valtabex.android.common.R
import com.valtabex.android.common.base.WhiteActionBarActivity

import kotlinx.android.synthetic.main.activity_qr_code.*

import splitties.toast.createToast

class QRCodeActivity : WhiteActionBarActivity(), QRCodeView.Delegate {
    companion object {
        val QRCODE_REQUEST = 3
        val QRCODE_CODE = "code" // 获取的二维码
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        setActionBarTitle("二维码扫描")
        qr_code_view.setDelegate(this)
        qr_code_view.startSpot()
        flashlight.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)// 开启闪光灯
            {
                qr_code_view.openFlashlight()
            } else {
                qr_code_view.closeFlashlight()
            }
        }
    }


    override fun onStart() {
        super.onStart()
        qr_code_view.startCamera()
        qr_code_view.showScanRect()
    }

    override fun onStop() {
        qr_code_view.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        qr_code_view.onDestroy()
        super.onDestroy()
    }


    override fun onScanQRCodeSuccess(result: String?) {
        loge("扫码获得  ----->  $result")
        // Recognition restarts before the text is checked, so after a rejected scan the scanner
        // keeps looking for a new code while the hint toast is shown.
        qr_code_view.startSpot()
        if (result != null && result.contains(":")) {
            // putExtra adds the text to the launching intent and returns that same intent, which
            // then goes back as the result data.
            setResult(Activity.RESULT_OK, intent.putExtra(QRCODE_CODE, result))
            finish()
        } else
            createToast("请扫描打印机底部二维码", Toast.LENGTH_SHORT).show()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        createToast("打开相机出错", Toast.LENGTH_SHORT).show()
        finish()
    }

}
