/*
 * Holds mutable work statistics with a Double rate; only count has a default, zero.
 */
package com.belvibex.questionlibrary.model

data class UserWorkInfoDataBean(
 var count:Int =0,var didSum:Int,var lnstzs:Int,var mnstzs:Int,var rate:Double,var zts:Int
)
