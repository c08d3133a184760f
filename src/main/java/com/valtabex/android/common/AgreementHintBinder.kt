/*
 * Binds the agreement-consent dialog: hint2 shows the consent text with both agreement titles
 * colored red and made clickable, each title routed to its own callback, while cancel and ok run
 * their callbacks and then dismiss the layer.
 */
package com.valtabex.android.common

import android.widget.TextView
import com.tuyenmonkey.textdecorator.TextDecorator
import com.tuyenmonkey.textdecorator.callback.OnTextClickListener
import per.goweii.anylayer.Layer

class AgreementHintBinder(
    private val userAgreementFunc: () -> Unit,
    private val privacyAgreementFunc: () -> Unit,
    private val cancelFunc: () -> Unit,
    private val func: () -> Unit
): Layer.DataBinder {

    override fun bindData(layer: Layer) {
        val hintView = layer.getView<TextView>(R.id.hint2)
        // The clickable phrases must match substrings of the decorated text exactly, because the
        // click listener compares the tapped text against the same literals.
        TextDecorator // 创建TextDecorator
            .decorate(
                hintView,
                "请务必仔细阅读《用户协议》以及《隐私协议》，选择【确认】将会视为默认同意我们提供的用户协议以及隐私协议"
            )
            .setTextColor(R.color.red, "《用户协议》")
            .setTextColor(R.color.red, "《隐私协议》")
            .makeTextClickable(OnTextClickListener { v, text ->
                when (text) {
                    "《用户协议》" -> {
                        userAgreementFunc()
                    }
                    "《隐私协议》" -> {
                        privacyAgreementFunc()
                    }

                }

            }, false, "《用户协议》","《隐私协议》")
            .build()
        layer.getView<TextView>(R.id.cancel).setOnClickListener {
            cancelFunc()
            layer.dismiss()
        }
        layer.getView<TextView>(R.id.ok).setOnClickListener {
            func()
            layer.dismiss()
        }
    }


}
