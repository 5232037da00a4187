/*
 * Immutable record of a course item that carries a price and a credit price, image URLs, course
 * details and a list of CourseService entries.
 */
package com.belvibex.userlibrary.ui.task.model

/**
 * This class does not implement Serializable, unlike DayTask and CreditsSubsidiaryBean. Every
 * field is non-null and has no default, so each value must be supplied at construction.
 */
data class ExChangeCenterBean(
    val bigPicUrl: String,
    val buyNumber: Int,
    val config: String,
    val courseDuration: String,
    val courseId: Int,
    val courseService: List<CourseService>,
    val creditPrice: Int,
    val description: String,
    val id: Int,
    val isFinal: Int,
    val jointBigPic: String,
    val jointPic: String,
    val kcName: String,
    val number: Int,
    val orderIndex: Int,
    val picUrl: String,
    val price: Int,
    val schedule: Int,
    val scoreCustom: String,
    val state: Int,
    val teacher: String,
    val theName: String,
    val validDay: Int
)
