// Stand-in for uCrop: UCrop.of(..).start(activity) opens UCropActivity, which crops the image's centre to the ratio.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

class UCrop private constructor(source: Uri?, destination: Uri) {
    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop = apply {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withOptions(options: Options): UCrop = apply { extras.putAll(options.bundle) }

    fun start(activity: Activity) =
        activity.startActivityForResult(Intent(activity, UCropActivity::class.java).putExtras(extras), REQUEST_CROP)

    class Options {
        internal val bundle = Bundle()

        fun setCompressionQuality(quality: Int) = bundle.putInt("quality", quality)

        fun setToolbarColor(color: Int) = bundle.putInt("toolbarColor", color)

        fun setStatusBarColor(color: Int) = bundle.putInt("statusBarColor", color)

        fun setActiveControlsWidgetColor(color: Int) = bundle.putInt("activeColor", color)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"

        @JvmStatic
        fun of(source: Uri?, destination: Uri) = UCrop(source, destination)

        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}

class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val source = input?.let { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
        if (source == null) {
            setResult(UCrop.RESULT_ERROR)
            finish()
            return
        }
        val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        // Unlike uCrop's movable and scalable crop window, this stub cuts the centre at the ratio,
        // or keeps the whole image when no ratio is set; a 1000x500 source at 1:1 gives height
        // 1000 > 500, so 500x500 taken from x 250, y 0.
        val ratio = if (x > 0 && y > 0) x / y else source.width.toFloat() / source.height
        var width = source.width
        var height = (width / ratio).toInt()
        if (height > source.height) {
            height = source.height
            width = (height * ratio).toInt()
        }
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        window.statusBarColor = intent.getIntExtra("statusBarColor", Color.BLACK)
        val bar = TextView(this).apply {
            text = "取消"
            setTextColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
            setBackgroundColor(intent.getIntExtra("toolbarColor", Color.DKGRAY))
            setOnClickListener { finish() }
        }
        val confirm = TextView(this).apply {
            text = "确定"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(40, 40, 40, 40)
            setBackgroundColor(intent.getIntExtra("activeColor", Color.DKGRAY))
            setOnClickListener {
                File(output.path!!).outputStream().use {
                    cropped.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra("quality", 90), it)
                }
                // The result carries only the output URI, while uCrop's result also holds the
                // crop's aspect ratio, width, height and offsets.
                setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
                finish()
            }
        }
        val image = ImageView(this).apply { setImageBitmap(cropped) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(image, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(confirm)
        })
    }
}
