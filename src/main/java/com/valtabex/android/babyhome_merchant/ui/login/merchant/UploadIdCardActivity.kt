/*
 * Collects photos of an ID card's front and back and of a business licence, then sends them with
 * shop details from the starting intent as one authentication request. Each of the three frames
 * asks for storage and camera permissions and opens the EasyPhotos album with its own request
 * code: 104, 105 or 106. onActivityResult routes each picked photo by that code to an upload in
 * MerchantViewModel and stores the returned URL in a field. The front-side upload also fills the
 * name and ID number inputs with its OCR values. submit checks these values, uploads the shop
 * image list from the intent, and calls addAuth only after that upload finishes.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.allen.library.shape.ShapeFrameLayout
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.engine.GlideEngine
import com.valtabex.android.common.entity.Enum
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.toRequestBody
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import splitties.toast.toast

class UploadIdCardActivity : WhiteActionBarActivity() {
    private val viewModel: MerchantViewModel by viewModels()
    /**
     * The two ID card URLs stay empty until their uploads finish, and submit stops while either
     * one is blank.
     */
    var idcard1Url = ""
    var idcard2Url = ""
    /**
     * submit never checks this URL, so it can be sent as an empty string.
     */
    var businessLicenseUrl = ""  //营业执照
    /**
     * The OCR values are kept apart from the editable inputs, so the request carries both the
     * recognised values and what the user finally typed. Only the front-side upload (request code
     * 104) sets them.
     */
    var ocrIdCardNo: String = ""
    var ocrTruename: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_id_card)
        setActionBarTitle("上传证件")
        findViewById<ShapeFrameLayout>(R.id.idcard1Layout).setOnClickListener {
            addDisposable(
                mRxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                    .subscribe {
                        if (it) {
                            // Request code 104 is how onActivityResult knows this photo is the
                            // card front. If the permission result is false, the album is not
                            // opened and nothing else happens.
                            EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.valtabex.android.babyhome_merchant.fileprovider")
                                .start(104)
                        }
                    }
            )
        }

        findViewById<ShapeFrameLayout>(R.id.idcard2Layout).setOnClickListener {
            addDisposable(
                mRxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                    .subscribe {
                        if (it) {
                            // Request code 105 marks the result as the card back.
                            EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.valtabex.android.babyhome_merchant.fileprovider")
                                .start(105)
                        }
                    }
            )
        }
        findViewById<ShapeFrameLayout>(R.id.businessLicenseLayout).setOnClickListener {
            addDisposable(
                mRxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                    .subscribe {
                        if (it) {
                            // Request code 106 marks the result as the business licence.
                            EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.valtabex.android.babyhome_merchant.fileprovider")
                                .start(106)
                        }
                    }
            )
        }
        findViewById<TextView>(R.id.submit).setOnClickListener {
            submit()
        }
    }

    /**
     * The checks run in a fixed order. The first one that fails shows a toast and returns, so only
     * one message appears at a time.
     */
    private fun submit() {
        if (idcard1Url.isBlank()) {
            toast("请上传身份证正面")
            return
        }
        if (idcard2Url.isBlank()) {
            toast("请上传身份证反面")
            return
        }
        val name = findViewById<EditText>(R.id.name).text.toString()
        if (name.isBlank()) {
            toast("请填写真实姓名")
            return
        }
        val idcard = findViewById<EditText>(R.id.idcardEdit).text
        if (idcard.isBlank()) {
            toast("请填写身份证号码")
            return
        }
        // The shop images come from the intent as a list of strings. A missing or empty list
        // blocks the submission.
        val imgList=intent.getStringArrayListExtra("shopImage")
        if (imgList.isNullOrEmpty()){
            toast("请上传店内环境照片")
            return
        }
        loading(true,"正在上传...")
        // addAuth runs inside the callback of uploadImageList. Inside that callback, `it` is the
        // callback's result and is sent as shopImage.
        viewModel.uploadImageList(imgList) {
            // A missing string extra is sent as null and a missing int extra as 0. The type field
            // is always 2.
            viewModel.addAuth(
            toRequestBody(
                mapOf(
                    "idCardFront" to idcard1Url,
                    "idCardBack" to idcard2Url,
                    "businessLicense" to businessLicenseUrl,
                    "idCardNo" to findViewById<EditText>(R.id.idcardEdit).text.toString(),
                    "truename" to findViewById<EditText>(R.id.name).text.toString(),
                    "ocrIdCardNo" to ocrIdCardNo,
                    "ocrTruename" to ocrTruename,
                    "shopLogo" to intent.getStringExtra("shopLogo"),
                    "shopName" to intent.getStringExtra("shopName"),
                    "shopPhone" to intent.getStringExtra("shopPhone"),
                    "shopDetailAddress" to intent.getStringExtra("shopDetailAddress"),
                    "shopImage" to it,
                    "shopAddressId" to intent.getIntExtra("shopAddressId", 0),
                    "businessId" to intent.getIntExtra("businessId", 0),
                    "type" to 2,
                    )
            )
            ) {
                loading(false)
                toast(it.message)
                // Only code 1000 opens the audit screen, with authStatus set to Enum(2, ""). Any
                // other code leaves the user here with just the toast message.
                if (it.code == 1000) {
                    Internals.internalStartActivity(this, MerchantAuditActivity::class.java, arrayOf("authStatus" to Enum(2, "")))
                }
            }}
    }

    /**
     * A BACK_LOGIN event closes this screen. All other event states are ignored.
     */
    override fun onEventMessage(message: EventMessage) {
        when (message.state) {
            EventMessage.EventState.BACK_LOGIN -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the album was cancelled or returned no data, the method returns before the loading
        // indicator is shown.
        if (data == null || resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            104 -> {
                val photos = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!
                loading(true,"正在上传...")
                if (photos.isNotEmpty()) {
                    // Only the first selected photo is uploaded, even if more than one is
                    // returned.
                    val photo = photos[0]
                    viewModel.uploadOCRImage(photo, 1) {
                        loading(false)
                        loadImage(it.url, findViewById<ImageView>(R.id.idcard1))
                        idcard1Url = it.url
                        ocrIdCardNo = it.ocrIdCardNo
                        ocrTruename = it.ocrTruename
                        // These calls overwrite whatever the user typed in the name and ID inputs.
                        // Uploading the front again replaces any manual edits with the new OCR
                        // values.
                        findViewById<EditText>(R.id.name).setText(it.ocrTruename)
                        findViewById<EditText>(R.id.idcardEdit).setText(it.ocrIdCardNo)
                        findViewById<TextView>(R.id.idcard1ReUpload).visibility = View.VISIBLE
                    }
                }
            }
            105 -> {
                val photos = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!
                loading(true,"正在上传...")
                if (photos.isNotEmpty()) {
                    val photo = photos[0]
                    // For the back side, only the URL is kept. The stored OCR values and the
                    // inputs stay unchanged.
                    viewModel.uploadOCRImage(photo, 2) {
                        loading(false)
                        loadImage(it.url, findViewById<ImageView>(R.id.idcard2))
                        idcard2Url = it.url
                        findViewById<TextView>(R.id.idcard2ReUpload).visibility = View.VISIBLE
                    }
                }
            }
            106 -> {
                val photos = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!
                loading(true,"正在上传...")
                if (photos.isNotEmpty()) {
                    val photo = photos[0]
                    // The licence uses the plain upload with no OCR. Its callback receives the URL
                    // as a string.
                    viewModel.uploadImage(photo) {
                        loading(false)
                        loadImage(it, findViewById<ImageView>(R.id.businessLicense))
                        businessLicenseUrl = it
                        findViewById<TextView>(R.id.businessLicenseReUpload).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
