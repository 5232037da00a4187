package com.belvibex.runtimelibrary.event

/**
 * 订单列表的事件，支付结果页发出（type 为 2），我的订单页收到后按 type 切换标签。
 */
class OrderEvent(val type: Int) : MessageEvent()
