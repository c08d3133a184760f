/*
 * Shows the merchant's store summary and lets the user open or close the store, edit the minimum
 * delivery price, open shop management and bind a printer by scanning a QR code. getData asks
 * StoreViewModel for the store config and fills every view, also resetting storeStatus and
 * startPrice so later toggles and edits start from the loaded values. A GOODS_REFRESH event
 * repeats that load. The scan result returns through onActivityResult, is split into two parts for
 * updateSn, and only response code 1000 marks the printer as bound.
 */
package com.valtabex.android.babyhome_merchant.ui.store

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels

import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.BaseFragment
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.scan.QRCodeActivity
import com.valtabex.android.common.widget.edit.EditOption
import com.valtabex.android.common.widget.edit.EditTextDialog

import splitties.init.appCtx
import splitties.toast.createToast

class StoreFragment : BaseFragment() {
    internal val viewModel: StoreViewModel by viewModels()

    /**
     * Mirrors the switch icon; true is sent as status 1 and false as 2, and getData resets it to
     * openStatus.value == 1.
     */
    private var storeStatus = true  //true为open  false为close
    /**
     * Kept as text so the price dialog opens prefilled; empty until getData or an edit sets it.
     */
    private var startPrice: String = ""
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_store_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        registerEvent()
        requireView().findViewById<ConstraintLayout>(R.id.storeShopLayout).setOnClickListener {
            Internals.internalStartActivity(activity!!, StoreShopManageActivity::class.java, emptyArray())
        }
        requireView().findViewById<ConstraintLayout>(R.id.storeOpenStatusLayout).setOnClickListener {
            // The flag and icon change before the request is sent, so the switch reacts at once.
            storeStatus = !storeStatus
            if (storeStatus) {
                requireView().findViewById<ImageView>(R.id.statusIcon).setBackgroundResource(R.mipmap.ic_switch_1)
            } else {
                requireView().findViewById<ImageView>(R.id.statusIcon).setBackgroundResource(R.mipmap.ic_switch_2)
            }
            viewModel.setStoreStatus(if (storeStatus) 1 else 2)
        }

        requireView().findViewById<ConstraintLayout>(R.id.startPriceLayout).setOnClickListener {
            // Number-only input; the callback shows the entered text with a ¥ prefix, keeps it for
            // the next prefill and sends it to the view model.
            EditTextDialog(requireContext(), EditOption(InputType.TYPE_CLASS_NUMBER, "请输入起送价格", "设置", startPrice), {
                requireView().findViewById<TextView>(R.id.startPrice).text = "￥$it"
                startPrice = it
                viewModel.setStartPrice(it)
            }).showDialog()
        }
        requireView().findViewById<ConstraintLayout>(R.id.printerLayout).setOnClickListener {
            startQRCode()
        }
        getData()

    }
    fun startQRCode() {
        // The scan result comes back in onActivityResult under QRCODE_REQUEST.
        startActivityForResult(Internals.createIntent(activity!!, QRCodeActivity::class.java, emptyArray()), QRCodeActivity.QRCODE_REQUEST)
    }
    override fun onEventMessage(message: EventMessage) {
        when(message.state){
            // Only GOODS_REFRESH reloads the summary; other states do nothing here.
            EventMessage.EventState.GOODS_REFRESH -> getData()
        }
    }

    private fun getData() {
        // Overwrites startPrice and storeStatus so local state matches the loaded config; a null
        // or blank sn clears the printer label.
        viewModel.getGoodsConfig { storeInfo ->
            loadImage(storeInfo.shopLogo, requireView().findViewById<ImageView>(R.id.image))
            requireView().findViewById<TextView>(R.id.name).text = storeInfo.shopName
            requireView().findViewById<TextView>(R.id.price).text = storeInfo.price.toString()
            requireView().findViewById<TextView>(R.id.orderNumber).text = storeInfo.orderNumber.toString()
            requireView().findViewById<TextView>(R.id.goodsNumber).text = storeInfo.goodsNumber.toString()
            requireView().findViewById<TextView>(R.id.startPrice).text = "￥${storeInfo.startPrice}"
            startPrice = storeInfo.startPrice.toString()

            storeStatus = storeInfo.openStatus.value == 1
            requireView().findViewById<TextView>(R.id.printer).text = if (storeInfo.sn.isNullOrBlank()) "" else "已绑定"

            if (storeStatus) {
                requireView().findViewById<ImageView>(R.id.statusIcon).setBackgroundResource(R.mipmap.ic_switch_1)
            } else {
                requireView().findViewById<ImageView>(R.id.statusIcon).setBackgroundResource(R.mipmap.ic_switch_2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or a result without data is ignored.
        if (data == null || resultCode != RESULT_OK) return
        when(requestCode){
            QRCodeActivity.QRCODE_REQUEST -> {
                val code = data.getStringExtra(QRCodeActivity.QRCODE_CODE)!!
                // For example "A1:B2" gives ["A1", "B2"], passed to updateSn as its two arguments;
                // text without a colon gives one element and is dropped, and segments after the
                // second are not used.
                val list = code.split(":")
                if (list.size > 1) {
                    viewModel.updateSn(list[0], list[1]){
                        // The response message is shown whatever the code, using the application
                        // context if the fragment has no context.
                        createToast(context ?: appCtx, it.message, Toast.LENGTH_SHORT).show()
                        // The safe call on view skips the label update if the fragment's view is
                        // gone by the time the callback runs.
                        if (it.code == 1000){
                            view?.findViewById<TextView>(R.id.printer)?.text = "已绑定"
                        }
                    }
                }

            }
        }
    }
}
