/*
 * Shows the merchant's stored identity documents. Once the layout is set, it asks the view model
 * for auth info. In the callback it fills both ID card images, the name, the ID number and the
 * business license image, then wires each image to open full screen. Views are only populated, and
 * taps only handled, after that callback runs.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.os.Bundle
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.loadImage
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.valtabex.android.common.imageloader.GlideImageEngine
import kotlinx.android.synthetic.main.activity_merchant_info2.*

class MerchantInfo2Activity : WhiteActionBarActivity() {

    // Created lazily by the activity-scoped viewModels delegate, so the first access in getData
    // builds it.
    private val viewModel: MerchantViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before getData, because the callback writes to views that exist only once this
        // layout is inflated.
        setContentView(R.layout.activity_merchant_info2)
        setActionBarTitle("证件")
        getData()
    }

    private fun getData() {
        // Listeners are attached inside this callback, so taps before the data arrives do nothing.
        viewModel.getAuthInfo {
            loadImage(it.idCardFront, idcard1)
            loadImage(it.idCardBack, idcard2)
            name.text = it.truename
            idcardEdit.text = it.idCardNo
            loadImage(it.businessLicense, businessLicense)

            // Each image opens full screen in the image browser
            idcard1.setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.idCardFront))
                    .setFullScreenMode(true)
                    .show(idcard1)
            }

            // Each browser gets a one-item list at position 0, and the tapped view is passed to
            // show.
            idcard2.setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.idCardBack))
                    .setFullScreenMode(true)
                    .show(idcard2)
            }


            // The outer `it` is captured here, so the browser shows the license URL from this same
            // response.
            businessLicense.setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.businessLicense))
                    .setFullScreenMode(true)
                    .show(businessLicense)
            }
        }
    }

}
