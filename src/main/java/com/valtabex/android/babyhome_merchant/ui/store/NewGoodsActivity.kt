/*
 * A screen for creating or editing one goods item: an "id" extra of 0 means create mode, and any
 * other value means edit mode, where the fields are prefilled from StoreViewModel's detail call.
 * Categories load on start and are chosen by index. A picked photo is uploaded as soon as the
 * album returns, and only the URL that comes back is kept. Save validates the fields and sends a
 * map body through addGoods. On code 1000, both save and the confirmed delete post GOODS_REFRESH
 * and close the screen.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.allen.library.shape.ShapeTextView
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.GoodsCategoryEntity
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.closeSoftKeyInput
import com.valtabex.android.common.engine.GlideEngine
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.showSingleIndexSelector
import com.valtabex.android.common.toRequestBody
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_new_goods.*
import per.goweii.anylayer.AnyLayer
import splitties.toast.toast

class NewGoodsActivity : WhiteActionBarActivity() {
    var goodsCategoryId = 0
    /**
     * This stays 0 until the details load. It is set from the loaded item, not from the extra, and
     * submit adds "id" to the body only when it is non-zero.
     */
    var goodsId=0
    private val viewModel: StoreViewModel by viewModels()

    /**
     * These two lists run in parallel: a picker position in categoryStrList indexes the same entry
     * in categoryList, so both are rebuilt together.
     */
    var categoryStrList: MutableList<String> = arrayListOf()
    var categoryList: List<GoodsCategoryEntity> = arrayListOf()
    /**
     * This is empty until an upload finishes or the details load, and submit rejects a blank
     * value.
     */
    private var imageUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_goods)
        setActionBarTitle(if (intent.getIntExtra("id", 0) == 0) "新建商品" else "编辑商品")
        val delete: ShapeTextView = findViewById(R.id.delete)
        // The delete button only appears in edit mode.
        delete.visibility = if (intent.getIntExtra("id", 0) == 0) View.GONE else View.VISIBLE
        getData()
        setConfirmButtonOnClickListener("保存") { submit() }
        goodsCategory.setOnClickListener {
            closeSoftKeyInput()
            // The position returned by the picker is used directly as the index into categoryList.
            // Before the category list arrives, categoryStrList is empty.
            showSingleIndexSelector(categoryStrList) { text, position ->
                goodsCategory.text = text
                goodsCategoryId = categoryList[position].id
            }
        }
        delete.setOnClickListener {
            AnyLayer.dialog(this)
                    .contentView(R.layout.dialog_simple_layout)
                    .backgroundColorRes(R.color.dialog_bg)
                    .gravity(Gravity.CENTER)
                    .bindData {
                        it.getView<TextView>(R.id.hint2).text = "确定要删除该商品吗?"
                        it.getView<TextView>(R.id.ok).setOnClickListener { _ ->
                            viewModel.deleteGoods(goodsId) {
                                toast(it.message)
                                if (it.code == 1000) {
                                    postEvent(EventMessage.EventState.GOODS_REFRESH, "")
                                    finish()
                                }
                            }
                            // The dialog closes right after the request is sent, without waiting
                            // for the callback.
                            it.dismiss()
                        }
                    }
                    .onClickToDismiss(R.id.cancel)
                    .show()
        }
        imageLayout.setOnClickListener {
            // Permissions are requested on each tap, and the album opens only when the emitted
            // result is true.
            val disposable: Disposable = mRxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe {
                if (it) {
                    // The request code 101 passed to start must match the check in
                    // onActivityResult.
                    EasyPhotos.createAlbum(this, true, GlideEngine.getInstance()) //参数说明：上下文，是否显示相机按钮，配置Glide为图片加载引擎
                            .setFileProviderAuthority("com.valtabex.android.babyhome_merchant.fileprovider")
                            .start(101)
                }
            }
            // The subscription is registered so it is disposed along with the activity.
            addDisposable(disposable)
        }
    }

    private fun submit() {
        // The checks run in order, and the first one that fails shows its toast and stops. Price
        // is only checked for non-blank and is sent as text.
        if (name.text.isBlank()) {
            toast("请填写商品名称")
            return
        }
        if (goodsCategory.text.isBlank()) {
            toast("请选择商品分类")
            return
        }
        if (imageUrl.isBlank()) {
            toast("请上传商品图片")
            return
        }
        if (priceEdit.text.isBlank()) {
            toast("请填写商品价格")
            return
        }
        // For an item being edited with id 7, the body also gets "id" = 7. A new item sends no id
        // key, and both cases go through the same addGoods call.
        val body: MutableMap<String, Any> = mutableMapOf(
                Pair("goodsCategoryId", goodsCategoryId),
                Pair("image", imageUrl),
                Pair("introduce", introduce.text.toString()),
                Pair("name", name.text.toString()),
                Pair("price", priceEdit.text.toString()),
        )
        if (goodsId!=0){
            body["id"] = goodsId
        }
        viewModel.addGoods(toRequestBody(body)) {
            toast(it.message)
            if (it.code == 1000) {
                postEvent(EventMessage.EventState.GOODS_REFRESH, "")
                finish()
            }
        }
    }



    private fun getData() {
        // The category request and the detail request run independently. The details set the
        // category text and id directly, so they don't depend on the list having loaded.
        viewModel.getGoodsCategoryList {
            categoryList = it
            categoryStrList = it.map { it.name }.toMutableList()
        }
        if (intent.getIntExtra("id", 0)!=0){
            viewModel.getGoodsDetails(intent.getIntExtra("id", 0)){
                goodsId = it.id
                name.setText(it.name)
                goodsCategory.text = it.parentName
                goodsCategoryId = it.parentId
                loadImage(it.image, image)
                imageUrl = it.image
                priceEdit.setText(it.price.toString())
                introduce.setText(it.introduce)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data is ignored.
        if (null != data && resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                val resultPhotos: ArrayList<Photo> =
                        data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS)!!
                loading(true, "正在上传...")
                if (resultPhotos.isNotEmpty()) {
                    // Only the first selected photo is uploaded. Its callback hides the loader,
                    // shows the preview and stores the URL for submit.
                    viewModel.uploadImage(resultPhotos[0]) {
                        loading(false)
                        loadImage(it, image)
                        imageUrl = it
                    }
                }
            }
        }
    }
}
