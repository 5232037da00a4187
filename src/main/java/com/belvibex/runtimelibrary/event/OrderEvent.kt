package com.belvibex.runtimelibrary.event

/**
 * 订单变化的事件（支付结果页发出 type 2），订单页收到后刷新。
 */
class OrderEvent(val type: Int) : MessageEvent()
