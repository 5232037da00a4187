/*
 * Holds one paper record as a data class; every field is read-only except paperId, which defaults
 * to 0 and can be reassigned after construction.
 */
package com.belvibex.questionlibrary.model

/**
 * Because paperId is a constructor property, it counts in equals, hashCode and copy, so
 * reassigning it changes equality.
 */
data class RecordWorkDataBean(
    val allScore: Int,
    val answerTime: Int,
    val chapterId: String,
    val commentedCount: Int,
    val createTime: Long,
    val didUserCount: Int,
    val dlId: Int,
    val id: Int,
    val introduction: String,
    val materiaProper: String,
    val orderIndex: Int,
    val paperName: String,
    val paperTypeId: Int,
    val passingScore: Int,
    val provider: String,
    val questionIds: String,
    val rule: Int,
    val state: Int,
    val subCoruseId: Int,
    val subCourseId: Int,
    val tag: Int,
    val year: String,
    var paperId:Int=0
)
