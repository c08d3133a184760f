/*
 * Robolectric tests of merchant onboarding: the shop form with category, address, logo crop and
 * shop photos, then the ID-card form, submission, and the audit screens shown while the review is
 * pending or after a refusal. Each test registers a merchant and grants album and camera
 * permissions first. pick then answers the EasyPhotos request that a tap has just started, using
 * files written into the cache directory. Results are carried between screens by hand with
 * startedForResult, receiveResult and launch. The main test checks the auth fields the server
 * stored, while the refusal tests collect the toast of each incomplete attempt in order.
 */
package com.valtabex.android.babyhome_merchant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.EasyPhotosActivity
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.valtabex.android.babyhome_merchant.SignUp.registerAt
import com.valtabex.android.babyhome_merchant.SignUp.row
import com.valtabex.android.babyhome_merchant.SignUp.startedForResult
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantAuditActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantInfo1Activity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantInfo2Activity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.SelectCategoryActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadIdCardActivity
import com.valtabex.android.babyhome_merchant.ui.login.merchant.UploadMerchantInfoActivity
import com.valtabex.android.common.entity.NameEntity
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Base64

class OnboardingTest : AppTest() {
    /**
     * Decoded once per test instance and written into every picked or cropped file, so the upload
     * code reads real image bytes.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    /** A new merchant of school 1, logged in, allowed to use the album and camera. */
    private fun newMerchant(phone: String) {
        registerAt(phone)
        login(phone)
        // The album, camera and storage permissions are granted up front, before any screen asks
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /** The album that [screen] opened returns these pictures, as EasyPhotos does; the files are real small images. */
    private fun pick(screen: Activity, vararg names: String) {
        // Only the latest intent started for result is used, so pick must directly follow the tap
        // that opened the album; the assertion catches a tap that opened something else.
        val started = startedForResult(screen)
        assertEquals(EasyPhotosActivity::class.java.name, started.component!!.className)
        val photos = names.map { name ->
            val file = File(screen.cacheDir, name).apply { writeBytes(png) }
            // Each Photo is built from its file's own uri, path, modified time and length.
            Photo(name, Uri.fromFile(file), file.path, file.lastModified(), 1, 1, file.length(), 0, "image/png")
        }
        // The photos go back as a parcelable ArrayList under EasyPhotos.RESULT_PHOTOS.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, ArrayList(photos)))
    }

    @Test
    fun merchantSubmitsShopAndIdCardThenSeesAudit() {
        val phone = "13910020201"
        newMerchant(phone)
        val info = launch(UploadMerchantInfoActivity::class.java)
        info.findViewById<EditText>(R.id.shopName).setText("二号窗口面馆")
        info.findViewById<EditText>(R.id.shopPhone).setText("13910020299")
        info.findViewById<EditText>(R.id.shopDetailAddress).setText("二楼 8 号")

        info.click(R.id.category)
        val request = startedForResult(info)
        // The category picker is launched by hand with the request intent so that its result can
        // be copied back to info.
        val select = launch(SelectCategoryActivity::class.java, request)
        val parents = select.findViewById<RecyclerView>(R.id.parentRecycler)
        // All three parent categories must be bound before a row is clicked.
        waitUntil { parents.adapter!!.itemCount == 3 }
        parents.row(1).performClick()
        select.findViewById<RecyclerView>(R.id.childRecycler).row(1).performClick()
        // The second parent and its second child appear as parent-child joined by a hyphen, and
        // they reach the server as businessId 22.
        shadowOf(info).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("超市便利-水果生鲜", info.text(R.id.category))

        // The address wheel can open only once addressList has loaded.
        waitUntil { info.addressList.isNotEmpty() }
        info.click(R.id.address)
        // Wheel item 2 becomes the shown address, and it is submitted as shopAddressId 13.
        info.findViewById<WheelView>(R.id.wheelView1).setCurrentItem(2)
        info.click(R.id.determine)
        assertEquals("北京大学东门商业街", info.text(R.id.address))

        info.click(R.id.logoLayout)
        pick(info, "logo.png")
        val crop = startedForResult(info)
        // The crop request carries UCrop's output uri, so the test writes the image there itself
        // before returning that uri as the crop result.
        val cropped = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        File(cropped.path!!).writeBytes(png)
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        // reUpload shows once the cropped logo has been uploaded.
        waitUntil { info.findViewById<View>(R.id.reUpload).visibility == View.VISIBLE }
        // The first tile, still empty, opens the album for shop photos.
        info.findViewById<RecyclerView>(R.id.imagesRecycler).row(0).performClick()
        pick(info, "shop1.png", "shop2.png", "shop3.png")
        // Deleting a photo leaves one add tile.
        info.findViewById<RecyclerView>(R.id.imagesRecycler).row(0).findViewById<View>(R.id.imageDelete).performClick()
        assertEquals(3, info.findViewById<RecyclerView>(R.id.imagesRecycler).adapter!!.itemCount)
        // The album opened again from the add tile gets the real photos alone.
        info.findViewById<RecyclerView>(R.id.imagesRecycler).row(2).performClick()
        assertEquals(listOf("shop2.png", "shop3.png"), startedForResult(info).getParcelableArrayListExtra<Photo>("selected")!!.map { it.name })

        info.click(R.id.next)
        // The cast fails if the next started screen is not the ID-card screen.
        val idCard = next(info) as UploadIdCardActivity
        idCard.click(R.id.idcard1Layout)
        pick(idCard, "front.png")
        idCard.click(R.id.idcard2Layout)
        pick(idCard, "back.png")
        idCard.click(R.id.businessLicenseLayout)
        pick(idCard, "licence.png")
        // The three URLs are filled in as each upload returns, so submitting is held back until
        // all three are set.
        waitUntil { listOf(idCard.idcard1Url, idCard.idcard2Url, idCard.businessLicenseUrl).all { it.isNotBlank() } }
        idCard.findViewById<EditText>(R.id.name).setText("李四")
        idCard.findViewById<EditText>(R.id.idcardEdit).setText("110101199003071234")
        idCard.click(R.id.submit)
        // Submission counts as done once the screen starts its next activity, and only then is the
        // success toast read.
        waitUntil { shadowOf(idCard).peekNextStartedActivity() != null }
        assertEquals("提交成功，请等待审核", lastToast())

        // authStatus is 2 after a submission; the ID-card refusal test expects 1 when nothing was
        // submitted.
        val auth = server.merchants.single { it.mobile == phone }.let { assertEquals(2, it.authStatus); it.auth }
        assertEquals("二号窗口面馆", auth["shopName"])
        assertEquals("13", auth["shopAddressId"])
        assertEquals("22", auth["businessId"])
        assertEquals("110101199003071234", auth["idCardNo"])
        // The two photos left after the deletion are stored joined by commas.
        assertEquals(2, auth["shopImage"].toString().split(",").size)
        // The logo is stored as a URL under TestServer.url plus files/.
        assertTrue(auth["shopLogo"].toString().startsWith(TestServer.url + "files/"))

        val audit = next(idCard) as MerchantAuditActivity
        assertEquals("您的入驻资料正在审核中，请耐心等待", audit.text(R.id.hintText))
        audit.click(R.id.lookInfo)
        val shop = next(audit) as MerchantInfo1Activity
        waitUntil { shop.text(R.id.shopName) == "二号窗口面馆" }
        assertEquals("超市便利-水果生鲜", shop.text(R.id.category))
        // Two rows means the review screen shows only the stored images, with no add tile.
        assertEquals(2, shop.findViewById<RecyclerView>(R.id.imagesRecycler).adapter!!.itemCount)
        // Tapping the logo opens a dialog.
        shop.click(R.id.logo)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shop.click(R.id.next)
        val papers = next(shop) as MerchantInfo2Activity
        waitUntil { papers.text(R.id.name) == "李四" }
        assertEquals("110101199003071234", papers.text(R.id.idcardEdit))
    }

    @Test
    fun shopFormRefusesMissingFields() {
        newMerchant("13910020202")
        val info = launch(UploadMerchantInfoActivity::class.java)
        val refusals = mutableListOf<String?>()
        // This local next shadows the test helper: it sets one field if asked, taps next and
        // records the latest toast, so each call adds one entry to refusals.
        fun next(id: Int = 0, value: String = "") {
            if (id != 0) info.findViewById<EditText>(id).setText(value)
            info.click(R.id.next)
            refusals.add(lastToast())
        }
        next()
        next(R.id.shopName, "三号窗口")
        // 12345 is refused with the same toast as an empty phone; the 11-digit number then passes,
        // and the address is checked next.
        next(R.id.shopPhone, "12345")
        next(R.id.shopPhone, "13910020298")
        next(R.id.shopDetailAddress, "三楼")
        info.click(R.id.category)
        val request = startedForResult(info)
        // The category result is built by hand with the category1 and category2 extras that the
        // form reads.
        val result = Intent().putExtra("category1", NameEntity(1, "餐饮美食")).putExtra("category2", NameEntity(11, "快餐简餐"))
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, result)
        next()
        waitUntil { info.addressList.isNotEmpty() }
        info.click(R.id.address)
        // Confirming without turning the wheel keeps the first address, the one the assertion
        // below expects.
        info.click(R.id.determine)
        // With every text and choice set, only the missing logo is left to refuse.
        next()
        assertEquals(
            listOf("请填写门店名称", "请正确填写门店电话", "请正确填写门店电话", "请填写详细地址", "请选择门店经营品类", "请选择门店地址", "请上传门店logo"),
            refusals
        )
        assertEquals("北京大学第一食堂", info.text(R.id.address))
        // No screen starts, since every tap on next was refused.
        assertEquals(null, startedClass(info))
    }

    @Test
    fun idCardFormRefusesMissingPhotosNameAndIdNumber() {
        val phone = "13910020203"
        newMerchant(phone)
        val intent = Intent(RuntimeEnvironment.getApplication(), UploadIdCardActivity::class.java)
            .putExtra("shopName", "四号窗口")
        // The screen is launched with only a shopName extra, without going through the shop form.
        val idCard = launch(UploadIdCardActivity::class.java, intent)
        val refusals = mutableListOf<String?>()
        fun submit() {
            idCard.click(R.id.submit)
            refusals.add(lastToast())
        }
        submit()
        idCard.click(R.id.idcard1Layout)
        pick(idCard, "front.png")
        // Each upload is awaited so that the next refusal concerns the following field rather than
        // a photo still uploading.
        waitUntil { idCard.idcard1Url.isNotBlank() }
        submit()
        idCard.click(R.id.idcard2Layout)
        pick(idCard, "back.png")
        waitUntil { idCard.idcard2Url.isNotBlank() }
        submit()
        idCard.findViewById<EditText>(R.id.name).setText("王五")
        submit()
        // A single space is refused like an empty ID number, so that toast appears twice.
        idCard.findViewById<EditText>(R.id.idcardEdit).setText(" ")
        submit()
        assertEquals(listOf("请上传身份证正面", "请上传身份证反面", "请填写真实姓名", "请填写身份证号码", "请填写身份证号码"), refusals)
        // authStatus stays 1, so none of the refused submits reached the server.
        assertEquals(1, server.merchants.single { it.mobile == phone }.authStatus)
    }

    @Test
    fun refusedAuditShowsReasonAndLeadsBackToUpload() {
        val phone = "13910020204"
        newMerchant(phone)
        // The shop is submitted straight through the API, skipping the forms, and then refused
        // with a reason.
        standIn(
            "api/userInfo/auth/addAuth", """{"shopName":"五号窗口","shopPhone":"$phone","shopLogo":"l","shopDetailAddress":"一楼",
            "idCardFront":"f","idCardBack":"b","truename":"赵六","idCardNo":"110101199001011234","businessId":12,"shopAddressId":12}"""
        )
        server.review(phone, false, "门店照片不清晰")
        // login runs again after the review, so App.loginEntity holds the refused status that is
        // passed to the audit screen as its authStatus extra.
        login(phone)
        val status = App.loginEntity!!.user.authStatus
        val audit = launch(MerchantAuditActivity::class.java, Intent().putExtra("authStatus", status))
        waitUntil { audit.findViewById<View>(R.id.errReason).visibility == View.VISIBLE }
        // A refused review gives status value 4.
        assertEquals(4, status.value)
        assertEquals("门店照片不清晰", audit.text(R.id.errReason))
        assertEquals("抱歉，您的认证资料未通过审核请重新上传资料", audit.text(R.id.hintText))
        assertEquals("重新认证", audit.text(R.id.lookInfo))
        // For a refused merchant the same button leads back to the shop form.
        audit.click(R.id.lookInfo)
        assertEquals(UploadMerchantInfoActivity::class.java.name, startedClass(audit))
    }
}
