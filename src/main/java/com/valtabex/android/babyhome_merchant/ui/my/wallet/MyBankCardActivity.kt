/*
 * Shows the merchant's bank card, fetched through WalletViewModel.getBankCard, as at most one list
 * row, with a footer that opens AddBankCardActivity. Each fetch clears the adapter, adds the card
 * if the response carries data, and builds a new footer whose icon, label and launch extras depend
 * on whether a card exists. The WALLET_REFRESH event, posted by AddBankCardActivity after a
 * successful save, runs the fetch again so the list shows the change.
 */
package com.valtabex.android.babyhome_merchant.ui.my.wallet

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.babyhome_merchant.api.BankCardEntity
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.WhiteActionBarActivity
import com.valtabex.android.common.event.EventMessage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_my_bank_card.*
import kotlinx.android.synthetic.main.empty_add_bank_card_layout.view.*

class MyBankCardActivity:WhiteActionBarActivity(){


    private val viewModel: WalletViewModel by viewModels()
    private val adapter: Adapter by lazy { Adapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bank_card)
        setActionBarTitle("我的银行卡")
        initRecyclerView()
        getData()
    }

    private fun getData() {
        viewModel.getBankCard {
            // Clearing first stops repeated refreshes from stacking duplicate rows; when data is
            // null the list stays empty and only the footer shows.
            adapter.setNewInstance(null)
            it.data?.let { card -> adapter.addData(card) }
            // Captured here so the footer's click listener uses the card from this same response.
            val data: BankCardEntity? = it.data
            val footerView = View.inflate(this, R.layout.empty_add_bank_card_layout, null)
            val icon = footerView.findViewById<ImageView>(R.id.icon)
            val operate = footerView.findViewById<TextView>(R.id.text)
            if(it.data!=null){
                icon.setBackgroundResource(R.mipmap.ic_modify)
                operate.text="修改银行卡"
            }else{
                icon.setBackgroundResource(R.mipmap.ic_add_small)
                operate.text="添加银行卡"
            }
            footerView.add.setOnClickListener {
                // With a card, the editor opens prefilled with the account and the bankCardAll
                // value for modification; without one, no extras are passed and it starts empty.
                if(data!=null){
                    Internals.internalStartActivity(this@MyBankCardActivity, AddBankCardActivity::class.java, arrayOf<Pair<String, Any?>>("account" to data.account,"bankCard" to data.bankCardAll))
                }else{
                    Internals.internalStartActivity(this@MyBankCardActivity, AddBankCardActivity::class.java, arrayOf<Pair<String, Any?>>())
                }
            }
            adapter.setFooterView(footerView)
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }
    override fun onEventMessage(message: EventMessage) {
        when(message.state){
            EventMessage.EventState.WALLET_REFRESH->{
                //在AddBankCardActivity添加成功之后关闭那里发送的事件
                getData()
            }
        }
    }
    class Adapter : BaseQuickAdapter<BankCardEntity, BaseViewHolder>(R.layout.item_my_bank_card_layout) {
        override fun convert(holder: BaseViewHolder, item: BankCardEntity) {
            // The row shows the bankCard field, while the edit path passes bankCardAll instead.
            holder.setText(R.id.bankCard,item.bankCard)
        }

    }
}
