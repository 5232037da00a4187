/*
 * Holds the fields of a user sign-in data response.
 */
package com.belvibex.userlibrary.model

data class UserSignDataBean(
    val dayNum: List<List<Int>>,
    val days: List<Int>,
    val existence: Int,
    val score: Int,
    val signinDayCount: Int
)
