/*
 * Shows the store details from MerchantViewModel.getAuthInfo: name, phone, category, address, logo
 * and a grid of shop photos. The views are filled inside the fetch callback, so the layout must be
 * set before getData. Tapping the logo opens it full screen, and the next button opens
 * MerchantInfo2Activity whether or not the data has arrived.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.babyhome_merchant.ImageAdapter
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.imageloader.GlideImageEngine
import com.valtabex.android.common.loadImage
import com.maning.imagebrowserlibrary.MNImageBrowser

class MerchantInfo1Activity : WhiteActionBarActivity() {
    private val viewModel: MerchantViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_info1)
        setActionBarTitle("门店信息")
        getData()
        findViewById<TextView>(R.id.next).setOnClickListener {
            Internals.internalStartActivity(this, MerchantInfo2Activity::class.java, arrayOf())
        }
    }
    private fun getData() {
        viewModel.getAuthInfo {
            findViewById<TextView>(R.id.shopName).text = it.shopName
            findViewById<TextView>(R.id.shopPhone).text = it.shopPhone
            findViewById<TextView>(R.id.category).text = it.business
            findViewById<TextView>(R.id.address).text = it.shopAddress+""
            loadImage(it.shopLogo, findViewById<ImageView>(R.id.logo))
            // Registered inside the callback so it captures the loaded logo URL; naming the click
            // parameter _ keeps it pointing at the auth info.
            findViewById<ImageView>(R.id.logo).setOnClickListener { _ ->
                MNImageBrowser.with(this)
                    .setCurrentPosition(0)
                    .setImageEngine(GlideImageEngine())
                    .setImageList(arrayListOf(it.shopLogo))
                    .setFullScreenMode(true)
                    .show(findViewById<ImageView>(R.id.logo))
            }
            // Three columns, so for example five photos fill two rows (3 + 2).
            findViewById<RecyclerView>(R.id.imagesRecycler).layoutManager =
                GridLayoutManager(this, 3)
            // shopImage holds comma-separated image entries; "a.jpg,b.jpg" splits into two entries
            // and so two grid cells.
            findViewById<RecyclerView>(R.id.imagesRecycler).adapter =
                ImageAdapter(it.shopImage.split(",") as MutableList<String>)

        }
    }
}
