/*
 * Serializable data holder pairing an order string with its order ID.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

data class AliPay(
    var orderStr: String,
    var OrderID: String
) : Serializable
