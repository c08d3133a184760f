/*
 * Shows the merchant's business qualification details read-only: onCreate sets the layout and
 * calls getData, which asks MerchantViewModel.getAuthInfo for the auth record and fills every view
 * in its callback. Logo, ID card front and back, and business license each load into an image view
 * and open a full-screen MNImageBrowser when tapped, while shop photos go into a three-column
 * grid.
 */
package com.valtabex.android.babyhome_merchant.ui.my.info

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.valtabex.android.babyhome_merchant.ImageAdapter
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.login.merchant.MerchantViewModel
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.imageloader.GlideImageEngine
import com.valtabex.android.common.loadImage
import com.maning.imagebrowserlibrary.MNImageBrowser
import kotlinx.android.synthetic.main.activity_store_details.*

/**
 * 营业资质页面
 */
class StoreDetailsActivity : WhiteActionBarActivity() {
    private val viewModel by viewModels<MerchantViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_details)
        setActionBarTitle("营业资质")
        getData()
    }

    // Views stay empty until getAuthInfo calls back with the record.
    private fun getData() {
        viewModel.getAuthInfo {
            loadImage(it.shopLogo, logo)
            // The click lambda names its view parameter _ so that it still refers to the auth
            // record, keeping the tapped image's URL in scope.
            logo.setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.shopLogo))
                    .setFullScreenMode(true)
                    .show(logo)
            }
            imagesRecycler.layoutManager =  GridLayoutManager(this,3)
            // shopImage holds comma-separated URLs; for example "a.jpg,b.jpg" splits into two
            // entries filling the first two cells of the three-column grid.
            imagesRecycler.adapter =   ImageAdapter(it.shopImage.split(",") as MutableList<String>)

            loadImage(it.idCardFront, idcard1)
            loadImage(it.idCardBack, idcard2)
            name.text = it.truename
            idcardEdit.text = it.idCardNo
            loadImage(it.businessLicense, businessLicense)
            // Each browser gets a one-item list starting at position 0, so only the tapped picture
            // is shown, with no swiping to the others.
            idcard1.setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.idCardFront))
                    .setFullScreenMode(true)
                    .show(idcard1)
            }
            idcard2.setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.idCardBack))
                    .setFullScreenMode(true)
                    .show(idcard2)
            }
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
