// Stand-in for BGAQRCode's QRCodeView (the camera is a device not here): scan state, scan box, decode(result) to the delegate.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

open class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var delegate: Delegate? = null
    var isCameraOpen = false
        private set
    var isSpotting = false
        private set
    var isFlashlightOn = false
        private set
    private var showRect = false
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.GREEN
        strokeWidth = 4f
    }

    init {
        setWillNotDraw(false)
    }

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    /**
     * This stub only sets a flag; the library's startCamera opens the device camera and its
     * preview.
     */
    fun startCamera() {
        isCameraOpen = true
    }

    fun stopCamera() {
        isSpotting = false
        isCameraOpen = false
        isFlashlightOn = false
    }

    fun startSpot() {
        isSpotting = true
    }

    fun showScanRect() {
        showRect = true
        invalidate()
    }

    fun openFlashlight() {
        isFlashlightOn = isCameraOpen
    }

    fun closeFlashlight() {
        isFlashlightOn = false
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    // What the camera's decoder would hand over: one code, delivered while spotting, which then stops.
    fun decode(result: String?) {
        if (!isCameraOpen || !isSpotting) return
        isSpotting = false
        delegate?.onScanQRCodeSuccess(result)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showRect) return
        val side = minOf(width, height) * 0.6f
        canvas.drawRect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2, paint)
    }

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }
}
