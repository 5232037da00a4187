/*
 * Plain data class holding one major's fields, all read-only, with generated equality over every
 * property.
 */
package com.belvibex.communitylibrary.ui.home.model

data class MajorInfoDataBean(
    val collegeNum: Int,
    val id: Int,
    val majorImgUrl: String,
    val name: String,
    val orderIndex: Int,
    val state: Int,
    val studyTime: String,
    val subclass: String,
    val subclassId: Int,
    val subjects: String,
    val summarize: String
)
