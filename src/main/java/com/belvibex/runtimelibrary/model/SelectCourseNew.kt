/*
 * Describes one course as a Serializable data record carrying prices, purchase count, display
 * images, schedule text and a list of CourseSeviceBean entries.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * Only state, exchangeItem and number are var and can change after construction; generated equals,
 * hashCode and copy cover all twenty-one properties.
 */
data class SelectCourseNew(
    val bigPicUrl: String,
    val buyNumber: Int,
    val config: String,
    val courseDuration: String,
    val courseService: List<CourseSeviceBean>,
    val creditPrice: Int,
    val description: String,
    val endTime: String,
    val id: Int,
    val jointBigPic: String,
    val jointPic: String,
    val kcName: String,
    val orderIndex: Int,
    val picUrl: String,
    val price: Int,
    val scoreCustom: String,
    var state: Int,
    val teacher: String,
    val validDay: Int,
    var exchangeItem: Int,
    var number: Int
) : Serializable
