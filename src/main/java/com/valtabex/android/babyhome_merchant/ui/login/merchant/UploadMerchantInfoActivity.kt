/*
 * Collects a store's name, phone, detailed address, business category, an address from a fetched
 * list, a square-cropped logo and up to nine environment photos, checks them, and passes them as
 * extras to UploadIdCardActivity. Each picker returns through onActivityResult by request code:
 * 101 for the category, 102 for the logo album, 103 for the photo grid, and UCrop's own code for
 * the cropped logo. The cropped logo is uploaded through MerchantViewModel, and the returned URL
 * becomes logoUrl. photoList, imageList and the grid's real tiles are kept in the same order, with
 * the "add" tile after them.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.engine.GlideEngine
import com.valtabex.android.common.entity.NameEntity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.imageloader.GlideImageEngine
import com.valtabex.android.common.isMobileNO
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.showSingleIndexSelector
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.android.synthetic.main.activity_upload_merchant_info.*
import splitties.toast.toast

class UploadMerchantInfoActivity : WhiteActionBarActivity() {

    /**
     * Id -1 marks "not chosen". Both categories are sent to SelectCategoryActivity as extras and
     * replaced from its result under request 101.
     */
    private var category1: NameEntity = NameEntity(-1, "", list = arrayListOf())
    private var category2: NameEntity = NameEntity(-1, "", list = arrayListOf())
    private val viewModel by viewModels<MerchantViewModel>()
    /**
     * Filled by getData's callback. Until it arrives, tapping the address field shows the
     * empty-list toast instead of the selector.
     */
    var addressList: List<NameEntity> = mutableListOf()
    /**
     * Stays -1 until an address is picked, and next() refuses to continue while it is -1.
     */
    var addressId = -1
    /**
     * Holds photoList's paths in the same order, because the delete handler removes one index from
     * both lists and the browser indexes imageList by tile position.
     */
    val imageList = arrayListOf<String>()
    val photoList = arrayListOf<Photo>()
    private val imageAdapter by lazy { ImageAdapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_merchant_info)
        setActionBarTitle("上传门店信息")
        getData()
        initImageRecycler()
        category.setOnClickListener {
            Internals.internalStartActivityForResult(
                this,
                SelectCategoryActivity::class.java,
                101,
                arrayOf(
                    "category1" to category1,
                    "category2" to category2
                )
            )
        }
        address.setOnClickListener {
            if (addressList.isNotEmpty()) {
                // The selector gives back the chosen text and its index, and the index reads
                // addressList directly, so picking the second name stores addressList[1].id.
                showSingleIndexSelector(addressList.map { it.name } as MutableList<String>) { s, i ->
                    address.text = s
                    addressId = addressList[i].id
                }
            } else {
                toast("所在区域下没有店铺地址，请先去添加")
            }

        }
        logoLayout.setOnClickListener {
            // The disposable is tied to the activity. The album opens only when the request emits
            // true, meaning all three permissions were granted, and its result comes back as 102.
            addDisposable(
                mRxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe {
                    if (it) {
                        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.valtabex.android.babyhome_merchant.fileprovider")
                            .start(102)
                    }
                }
            )
        }
        next.setOnClickListener {
            next()
        }
    }

    /**
     * Checks run in a fixed order and return at the first failure, so only one toast shows at a
     * time. UploadIdCardActivity is started only after every field passes.
     */
    private fun next() {
        if (shopName.text.toString().isBlank()) {
            toast("请填写门店名称")
            return
        }
        if (shopPhone.text.toString().isBlank() || !isMobileNO(shopPhone.text.toString())) {
            toast("请正确填写门店电话")
            return
        }
        if (shopDetailAddress.text.toString().isBlank()) {
            toast("请填写详细地址")
            return
        }
        // Only the second-level category is checked, and its id is what gets sent as businessId.
        if (category2.id == -1) {
            toast("请选择门店经营品类")
            return
        }
        if (addressId == -1) {
            toast("请选择门店地址")
            return
        }
        // logoUrl is set only after the cropped logo has uploaded, so a picked but not yet
        // uploaded logo still fails here.
        if (logoUrl.isBlank()) {
            toast("请上传门店logo")
            return
        }
        if (imageList.isEmpty()) {
            toast("请上传店内环境照片")
            return
        }
        Internals.internalStartActivity(
            this, UploadIdCardActivity::class.java,
            arrayOf(
                "businessId" to category2.id,
                "shopAddressId" to addressId,
                "shopLogo" to logoUrl,
                "shopName" to shopName.text.toString(),
                "shopPhone" to shopPhone.text.toString(),
                "shopDetailAddress" to shopDetailAddress.text.toString(),
                "shopImage" to imageList
            )
        )
    }

    /**
     * Runs once from onCreate. Its callback replaces addressList, which the address click reads
     * later.
     */
    private fun getData() {
        viewModel.getAddressList {
            addressList = it
        }
    }

    private fun initImageRecycler() {
        imagesRecycler.layoutManager = GridLayoutManager(this, 3)
        imagesRecycler.adapter = imageAdapter
        // At the start the grid holds only this placeholder, with type "add". convert draws it as
        // the upload icon, and tapping it opens the picker.
        imageAdapter.addData(Photo("", null, "", 0, 0, 0, 0, 0, "add"))
    }

    inner class ImageAdapter : BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.item_add_image_layout) {
        override fun convert(holder: BaseViewHolder, item: Photo) {
            val image = holder.getView<ImageView>(R.id.image)
            val ivDelete = holder.getView<ImageView>(R.id.imageDelete)
            // Real photos get their image, the hint text and a delete button. The placeholder
            // hides both the hint and the delete button.
            if (item.type != "add") {
                loadImage(item.path, image)
                holder.getView<TextView>(R.id.imageUploadHint).visibility = View.VISIBLE
                ivDelete.visibility = View.VISIBLE
            } else {
                holder.getView<TextView>(R.id.imageUploadHint).visibility = View.GONE
                loadImage(R.mipmap.ic_upload, image)
                ivDelete.visibility = View.GONE
            }
            // layoutPosition is used as the index into imageList and photoList, which holds only
            // while real photos come before the add tile. For example, with nine photos and no add
            // tile, deleting one leaves eight and brings the add tile back.
            ivDelete.setOnClickListener {
                imageList.removeAt(holder.layoutPosition)
                photoList.removeAt(holder.layoutPosition)
                remove(item)
                if (data.none { it.type == "add" }) addData(Photo("", null, "", 0, 0, 0, 0, 0, "add"))
            }
            holder.itemView.setOnClickListener {
                if (item.type != "add") {
                    // The browser opens at the tapped tile's position within imageList, which
                    // lines up because the real photos come first.
                    MNImageBrowser.with(this@UploadMerchantInfoActivity)
                        .setCurrentPosition(holder.layoutPosition)
                        .setImageEngine(GlideImageEngine())
                        .setImageList(imageList)
                        .setFullScreenMode(true)
                        .show(image)
                } else {
                    // Passing photoList as the current selection, capped at nine, means result 103
                    // returns the whole new set, not just the additions.
                    addDisposable(
                        mRxPermissions.request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).subscribe {
                            if (it) {
                                EasyPhotos.createAlbum(
                                    this@UploadMerchantInfoActivity,
                                    true,
                                    GlideEngine.getInstance()
                                )
                                    .setFileProviderAuthority("com.valtabex.android.babyhome_merchant.fileprovider")
                                    .setPictureCount(9)
                                    .setSelectedPhotos(photoList)
                                    .start(103)
                            }
                        }
                    )
                }
            }
        }

    }

    /**
     * Stays empty until the cropped logo upload calls back with its URL.
     */
    private var logoUrl = ""
    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            // A BACK_LOGIN event closes this screen.
            EventMessage.EventState.BACK_LOGIN -> finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one with no data, is ignored for every request code.
        if (data == null || resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            101 -> {
                category1 = data.getSerializableExtra("category1") as NameEntity
                category2 = data.getSerializableExtra("category2") as NameEntity
                // The field shows both levels joined by a dash, first-level name first.
                category.text = "${category1.name}-${category2.name}"
            }
            102 -> {
                val sourceUri =
                    data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!![0].uri
                // The nanoTime prefix gives each crop its own file name in cacheDir.
                val destinationFileName = "${System.nanoTime()}_crop.jpg"
                val options = UCrop.Options()
                options.setCompressionQuality(90)
                // 控件颜色设置
                val typedArray =
                    theme.obtainStyledAttributes(intArrayOf(R.attr.colorPrimary, R.attr.colorPrimaryDark))
                val colorPrimary = typedArray.getColor(0, 0)
                options.setToolbarColor(colorPrimary)
                // 状态栏颜色
                options.setStatusBarColor(typedArray.getColor(1, 0))
                options.setActiveControlsWidgetColor(colorPrimary)
                typedArray.recycle()
                val destinationUri = Uri.fromFile(File(cacheDir, destinationFileName))
                UCrop.of(
                    sourceUri,
                    destinationUri
                )
                    .withAspectRatio(1F, 1F)
                    .withOptions(options)
                    .start(this)
            }
            103 -> {
                // The picker's result replaces the previous selection completely, and imageList is
                // rebuilt from it so the two lists stay in step.
                photoList.clear()
                photoList.addAll(data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS)!!)
                imageList.clear()
                imageList.addAll(photoList.map { it.path })
                // The "add" tile is appended only below 9 photos. For example, 4 picked photos
                // give 5 tiles, and 9 give 9 tiles with no add tile. It goes to the grid alone,
                // so photoList, handed back to the picker, holds only real photos.
                imageAdapter.setList(photoList)
                if (photoList.size < 9) {
                    imageAdapter.addData(Photo("", null, "", 0, 0, 0, 0, 0, "add"))
                }
                imageAdapter.notifyDataSetChanged()
            }
            // UCrop's own request code, returned after UCrop.start(this) for the logo crop.
            UCrop.REQUEST_CROP -> {
                // The cropped file's uri is uploaded. On success the callback hides the loading
                // dialog, shows the logo, stores its URL and makes reUpload visible.
                val uri = UCrop.getOutput(data)
                loading(true, "正在上传...")
                uri?.let {
                    viewModel.uploadImage(it) { imageUrl ->
                        loading(false)
                        loadImage(imageUrl, logo)
                        logoUrl = imageUrl
                        reUpload.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


}
