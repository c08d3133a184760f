/*
 * Forwards a Boolean payment result to the default EventBus as an ALI_PAY_SUCCESS or ALI_PAY_ERROR
 * event with an empty message.
 */
package com.valtabex.android.common

import com.valtabex.android.common.event.EventMessage
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

object AliPayConsumer : Consumer<Boolean> {
    override fun accept(aBoolean: Boolean) {
        if (aBoolean) {
            EventBus.getDefault().post(EventMessage(EventMessage.EventState.ALI_PAY_SUCCESS, ""))
        } else {
            EventBus.getDefault().post(EventMessage(EventMessage.EventState.ALI_PAY_ERROR, ""))
        }
    }
}
