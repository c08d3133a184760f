/*
 * Shows the merchant's personal page: it inflates the layout, wires five tappable areas to open
 * other screens or dial a phone number, and fills in shop name, logo, address and balance from a
 * StoreViewModel. Loading happens in onResume, not onViewCreated, so the values are fetched again
 * each time the user comes back from a screen launched here, such as the wallet or store info.
 * Both data callbacks write straight into views looked up by id.
 */
package com.valtabex.android.babyhome_merchant.ui.my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels

import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.ui.my.info.StoreInfoActivity
import com.valtabex.android.babyhome_merchant.ui.my.message.MessageActivity
import com.valtabex.android.babyhome_merchant.ui.my.setting.AccountManagementActivity
import com.valtabex.android.babyhome_merchant.ui.my.wallet.MyWalletActivity
import com.valtabex.android.babyhome_merchant.ui.store.StoreViewModel
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.callPhone
import com.valtabex.android.common.loadImage

class MyFragment : BaseFragment() {

    /**
     * Scoped to this fragment and created on first access, which is the first getData call.
     */
    private val viewModel by viewModels<StoreViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_layout, container, false)
    }

    /**
     * Listeners are set once per created view; each activity launch passes an empty extras array.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ConstraintLayout>(R.id.message).setOnClickListener {
            Internals.internalStartActivity(activity!!, MessageActivity::class.java, emptyArray())
        }
        requireView().findViewById<ConstraintLayout>(R.id.storeLayout).setOnClickListener {
            Internals.internalStartActivity(activity!!, StoreInfoActivity::class.java, emptyArray())
        }
        requireView().findViewById<ConstraintLayout>(R.id.service).setOnClickListener {
            // The number comes from the app-wide config.
            requireActivity().callPhone(App.config?.phone.toString())
        }
        requireView().findViewById<ConstraintLayout>(R.id.account).setOnClickListener {
            Internals.internalStartActivity(activity!!, AccountManagementActivity::class.java, emptyArray())
        }
        requireView().findViewById<FrameLayout>(R.id.myWallet).setOnClickListener {
            Internals.internalStartActivity(activity!!, MyWalletActivity::class.java, emptyArray())
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a balance or shop edit made in another screen shows up on
        // return.
        getData()
    }

    private fun getData() {
        // The callback looks views up through requireView, which throws if it arrives after this
        // fragment's view is destroyed.
        viewModel.getShopDetail {
            requireView().findViewById<TextView>(R.id.name).text = it.shopName
            loadImage(it.shopLogo, requireView().findViewById<ImageView>(R.id.image))
            requireView().findViewById<TextView>(R.id.address).text = it.shopAddress
        }

        viewModel.getHorsemanInfo {
            // The balance is shown with a yuan sign in front, so a balance of 12.5 displays as
            // ￥12.5.
            requireView().findViewById<TextView>(R.id.balances).text = "￥${it.balances}"
        }
    }
}
