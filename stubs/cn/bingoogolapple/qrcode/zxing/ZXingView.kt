// Stand-in for BGAQRCode's ZXingView, the scanner view class the layout uses.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs)
