/*
 * Pairs an EventState tag with a payload typed Any, so a receiver tells events apart by state and
 * must cast event to the type that state carries.
 */
package com.valtabex.android.common.event

/**
 * EventBus传递的消息，state区分事件，event为附带的内容
 */
class EventMessage(val state: EventState, val event: Any) {

    enum class EventState {
        LOGIN_SUCCESS,
        BACK_LOGIN,
        WECHAT_LOGIN_OK,
        WECHAT_LOGIN_ERR,
        ALI_PAY_SUCCESS,
        ALI_PAY_ERROR,
        ORDER_NEW,
        ORDER_REFRESH,
        NOTIFICATION_OPENED,
        GOODS_REFRESH,
        CATEGORY_REFRESH,
        WALLET_REFRESH
    }
}
