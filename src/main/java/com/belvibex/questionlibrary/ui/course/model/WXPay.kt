/*
 * Holds one order's payment parameters as a Serializable data object, so it can be passed whole
 * between components.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

/**
 * All fields are Strings, so even the timestamp is stored as text.
 */
data class WXPay(
    var packageName: String,
    var orderNo: String,//系统内部订单id
    var appid: String,///appid
    var sign: String,
    var partnerid: String,//商户号
    var prepayid: String,//预支付交易会话ID
    var noncestr: String,//随机字符串
    var timeStamp: String//时间戳
):Serializable
