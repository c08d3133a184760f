/*
 * Handles the results the WeChat SDK sends back for login and share requests. It turns them into
 * toasts, events, stored login state or a phone-binding screen. Each incoming intent goes to
 * wxApi.handleIntent, which calls onResp on this activity. A successful login code goes to
 * WxViewModel.weChatLogin, whose callback either fills the Constant and App login fields or opens
 * BindPhoneActivity.
 */
package com.valtabex.android.babyhome_merchant.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels

import com.valtabex.android.babyhome_merchant.App
import com.valtabex.android.babyhome_merchant.ui.login.BindPhoneActivity
import com.valtabex.android.common.Constant
import com.valtabex.android.common.Internals
import com.valtabex.android.common.base.BaseActivity
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.localCache
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import splitties.toast.createToast

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    private   val viewModel: WxViewModel by viewModels()
    /**
     * Assigned in onCreate before the first handleIntent; onNewIntent depends on that having
     * already run.
     */
    private lateinit var wxApi: IWXAPI


    override fun onResp(resp: BaseResp) {
        resp.let {
            when (it.errCode) {
                // A cancelled or denied share only shows a toast. A cancelled or denied login also
                // posts WECHAT_LOGIN_ERR carrying the response type. Both cases then finish.
                BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    if (it.type == RETURN_MSG_TYPE_SHARE) {
                        createToast("分享失败").show()
                    } else {
                        createToast("登录失败").show()
                        postEvent(EventMessage.EventState.WECHAT_LOGIN_ERR, resp.type)
                    }
                    finish()
                }
                BaseResp.ErrCode.ERR_OK ->
                    when (it.type) {
                        RETURN_MSG_TYPE_LOGIN -> {
                            //拿到微信返回的code，交给服务端登录
                            val code = (it as SendAuth.Resp).code
                            // The fresh timestamp replaces any earlier LOGIN_TIME before the
                            // request starts.
                            Constant.LOGIN_TIME = System.currentTimeMillis().toString()
                            viewModel.weChatLogin(code,Constant.LOGIN_TIME) {
                                    // A user without a mobile number has not bound a phone yet.
                                    // The session is not stored; the openId and unionId go to
                                    // BindPhoneActivity instead.
                                    if (it.user?.mobile != null) {
                                        Constant.IS_LOGIN = true
                                        Constant.TOKEN = it.token
                                        App.loginEntity = it
                                        postEvent(EventMessage.EventState.LOGIN_SUCCESS, "")
                                        postEvent(EventMessage.EventState.WECHAT_LOGIN_OK,"")
                                        localCache(Constant.TOKEN_KEY, it.token)
                                        finish()
                                    } else {
                                    //去绑定手机
                                        finish()
                                        // finish only marks the activity to close, so this start
                                        // still runs from the same context.
                                        Internals.internalStartActivity(this, BindPhoneActivity::class.java, arrayOf("openId" to it.openId,"unionId" to it.unionId))
                                    }
                            }


                        }
                        RETURN_MSG_TYPE_SHARE -> {
                            createToast("分享成功").show()
                            finish()
                        }
                    }
                else -> postEvent(EventMessage.EventState.WECHAT_LOGIN_ERR, "")
            }
        }
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onEventMessage(message: EventMessage) {
       when(message.state){
           EventMessage.EventState.WECHAT_LOGIN_OK,
           EventMessage.EventState.WECHAT_LOGIN_ERR->
               finish()
           else -> {}
       }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID)
        wxApi.registerApp(Constant.WECHAT_APP_ID)
        wxApi.handleIntent(intent, this)
    }

    /**
     * A reused instance receives later SDK results here. setIntent keeps getIntent matched to the
     * intent being handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    companion object {
        /**
         * 登录类型
         */
        private const val RETURN_MSG_TYPE_LOGIN = 1
        private const val RETURN_MSG_TYPE_SHARE = 2

    }
}
