// Stand-in for EasyPhotos: createAlbum(..).start(code) opens EasyPhotosActivity, a list of MediaStore images (and the camera).
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File

object EasyPhotos {
    const val RESULT_PHOTOS = "keyOfEasyPhotosResult"

    // The engine is not Parcelable, so the album screen takes it from here.
    internal var imageEngine: ImageEngine? = null

    @JvmStatic
    fun createAlbum(activity: Activity, isShowCamera: Boolean, imageEngine: ImageEngine): AlbumBuilder {
        this.imageEngine = imageEngine
        return AlbumBuilder(activity, isShowCamera)
    }
}

class AlbumBuilder(private val activity: Activity, isShowCamera: Boolean) {
    private val intent = Intent(activity, EasyPhotosActivity::class.java).putExtra("camera", isShowCamera)

    fun setFileProviderAuthority(authority: String): AlbumBuilder = apply { intent.putExtra("authority", authority) }

    fun setPictureCount(count: Int): AlbumBuilder = apply { intent.putExtra("count", count) }

    fun setSelectedPhotos(photos: List<Photo>): AlbumBuilder = apply { intent.putParcelableArrayListExtra("selected", ArrayList(photos)) }

    fun start(requestCode: Int) = activity.startActivityForResult(intent, requestCode)
}

class EasyPhotosActivity : Activity() {
    private val photos = mutableListOf<Photo>()
    private val selected = ArrayList<Photo>()
    private var captureFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val count = intent.getIntExtra("count", 1)
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Loads every MediaStore image, newest first, into one plain list, with none of the album
        // folders, photo grid or preview screens of the real EasyPhotos.
        contentResolver.query(
            uri, arrayOf("_id", "_display_name", "_data", "date_modified", "width", "height", "_size", "mime_type"),
            null, null, "date_modified DESC"
        )?.use { c ->
            while (c.moveToNext()) photos.add(
                Photo(
                    c.getString(1) ?: "", ContentUris.withAppendedId(uri, c.getLong(0)), c.getString(2) ?: "",
                    c.getLong(3), c.getInt(4), c.getInt(5), c.getLong(6), 0, c.getString(7) ?: ""
                )
            )
        }
        val before = intent.getParcelableArrayListExtra<Photo>("selected").orEmpty().map { it.path }
        selected.addAll(photos.filter { it.path in before })
        val done = Button(this).apply { setOnClickListener { if (selected.isNotEmpty()) finishWith(selected) } }
        val list = ListView(this)
        val adapter = object : BaseAdapter() {
            override fun getCount() = photos.size
            override fun getItem(position: Int) = photos[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val photo = photos[position]
                val size = (72 * resources.displayMetrics.density).toInt()
                val image = ImageView(this@EasyPhotosActivity).apply { layoutParams = LinearLayout.LayoutParams(size, size) }
                EasyPhotos.imageEngine?.loadPhoto(this@EasyPhotosActivity, photo.uri!!, image)
                return LinearLayout(this@EasyPhotosActivity).apply {
                    addView(image)
                    addView(TextView(context).apply { text = photo.name; setPadding(size / 4, 0, 0, 0) })
                    setBackgroundColor(if (photo in selected) Color.LTGRAY else Color.TRANSPARENT)
                }
            }
        }
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val photo = photos[position]
            when {
                count == 1 -> finishWith(arrayListOf(photo))
                photo in selected -> selected.remove(photo)
                selected.size < count -> selected.add(photo)
            }
            done.text = "完成(${selected.size}/$count)"
            adapter.notifyDataSetChanged()
        }
        done.text = "完成(${selected.size}/$count)"
        val bar = LinearLayout(this)
        if (intent.getBooleanExtra("camera", false)) bar.addView(Button(this).apply {
            text = "拍照"
            setOnClickListener { capture() }
        })
        bar.addView(done)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(list)
        })
    }

    // The camera app writes the picture into the cache through the app's FileProvider.
    private fun capture() {
        val file = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
        captureFile = file
        val uri = FileProvider.getUriForFile(this, intent.getStringExtra("authority")!!, file)
        startActivityForResult(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = captureFile ?: return
        if (requestCode != 1 || resultCode != RESULT_OK || !file.exists()) return
        val uri = FileProvider.getUriForFile(this, intent.getStringExtra("authority")!!, file)
        finishWith(arrayListOf(Photo(file.name, uri, file.absolutePath, file.lastModified(), 0, 0, file.length(), 0, "image/jpeg")))
    }

    private fun finishWith(result: ArrayList<Photo>) {
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, result))
        finish()
    }
}
