/*
 * Carries one video entry; the last four properties are var with defaults of 0 or empty, so they
 * can be omitted and set later.
 */
package com.belvibex.communitylibrary.ui.home.model

data class LiveStreams(
    val chapterId: Int,
    val creditPrice: Int,
    val duration: String,
    val id: Int,
    val lastTime: Int,
    val schedule: Int,
    val state: Int,
    val subCourseId: Int,
    val thumbUrl: String,
    val validDay: Int,
    val videoTitle: String,
    val videoUrl: String,
    var isBuy: Int = 0,
    var isExchang: Int = 0,
    var kcId: Int = 0,
    var teacherName: String = ""
)
