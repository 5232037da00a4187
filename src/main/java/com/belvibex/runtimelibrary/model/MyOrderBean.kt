package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * 订单：state 0 待付款 / 1 已付款，productType 0 为课程。
 */
data class MyOrderBean(
    val id: Int,
    val itemId: Int,
    val userId: Int,
    val kcname: String,
    val price: Int,
    val priceSum: Int,
    val amount: Int,
    val orderNo: String,
    val picUrl: String,
    val recordTime: String,
    val state: Int,
    val productType: Int
) : Serializable
