/*
 * Holds one video's metadata as a data class; every property is read-only except videoUrl, which
 * can be reassigned after construction.
 */
package com.belvibex.questionlibrary.model

import java.io.Serializable

/**
 * Serializable lets whole instances go through Java serialization, since every property is an Int
 * or String.
 */
data class Video (
    val chapterId: Int,
    val courseId: Int,
    val coursewareUrl: String,
    val coursewareUrlName: String,
    val diggDown: Int,
    val diggUp: Int,
    val duration: String,
    val id: Int,
    val introduction: String,
    val materiaProper: String,
    val materiaProperName: String,
    val playedCount: Int,
    val rating: Int,
    val state: Int,
    val subCourseId: Int,
    val thumbUrl: String,
    val totalVideoTime: Int,
    val upLoadTime: String,
    val upShow: Int,
    val videoTitle: String,
    val videoType: Int,
    var videoUrl: String,
    val watchTime: Int
): Serializable
