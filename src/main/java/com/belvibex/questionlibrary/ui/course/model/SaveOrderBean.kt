/*
 * Mutable serializable record; none of its nine fields has a default, so each must be supplied at
 * construction.
 */
package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

data class SaveOrderBean(

    var amount: Int,

    var id: Int,

    var itemId: Int,

    var kcname: String,

    var orderNo: String,

    var price: Int,

    var priceSum: Int,

    var userId: Int,

    var picUrl:String
) : Serializable
