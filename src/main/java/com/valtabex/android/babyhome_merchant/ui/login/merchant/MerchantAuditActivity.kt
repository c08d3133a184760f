/*
 * Shows the merchant's onboarding review status, with the message and the lookInfo button's target
 * picked from the authStatus Enum passed in the intent. Status 2 opens the store details screen.
 * Status 4 relabels the button and opens the upload screen. Any other value keeps the layout's
 * defaults. It then fetches the auth info through MerchantViewModel to fill in the rejection
 * reason, and the back area posts BACK_LOGIN before closing.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.valtabex.android.babyhome_merchant.R
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.utils.SystemBarHelper

class MerchantAuditActivity : BaseActivity() {
    private val viewModel: MerchantViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_audit)
        SystemBarHelper.immersiveStatusBar(this, 0f)
        // The caller must put an Enum under "authStatus"; the non-null cast lets the screen start
        // only with one present.
        val authStatus: com.valtabex.android.common.entity.Enum =
            intent.getSerializableExtra("authStatus") as com.valtabex.android.common.entity.Enum
        // 2: still under review, 4: rejected and has to be resubmitted
        when (authStatus.value) {
            2 -> {
                findViewById<TextView>(R.id.lookInfo).setOnClickListener {
                    Internals.internalStartActivity(this, MerchantInfo1Activity::class.java, arrayOf())
                }
                findViewById<TextView>(R.id.hintText).text = "您的入驻资料正在审核中，请耐心等待"
                findViewById<ImageView>(R.id.icon).setBackgroundResource(R.mipmap.ic_audit)
            }
            4 -> {
                findViewById<TextView>(R.id.lookInfo).setOnClickListener {
                    Internals.internalStartActivity(this, UploadMerchantInfoActivity::class.java, arrayOf())
                }
                findViewById<TextView>(R.id.hintText).text = "抱歉，您的认证资料未通过审核请重新上传资料"
                findViewById<TextView>(R.id.lookInfo).text="重新认证"
                findViewById<ImageView>(R.id.icon).setBackgroundResource(R.mipmap.ic_audit)
            }
        }
        findViewById<FrameLayout>(R.id.backLayout).setOnClickListener {
            // Posted before finish so the event goes out while the activity is still alive; the
            // empty string is the payload.
            postEvent(EventMessage.EventState.BACK_LOGIN,"")
            finish()
        }
        getData()
    }
    private fun getData() {
        viewModel.getAuthInfo {
            // The reason text is always set, but the view is made visible only below, so other
            // statuses keep the layout's visibility.
            findViewById<TextView>(R.id.errReason).text = it.reason+""
            // Uses the freshly fetched status, not the intent's, so the two can differ if the
            // status changed.
            if(it.authStatus.value==4){
                findViewById<TextView>(R.id.errReason).visibility=View.VISIBLE
            }
        }
    }
}
