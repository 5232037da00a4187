/*
 * Holds one paper's fields as an immutable data class, so equality, hashing, toString and copy
 * come from all fifteen constructor properties.
 */
package com.belvibex.questionlibrary.ui.question.model

data class PaperX(
    val allScore: Int,
    val answerTime: Int,
    val commentedCount: Int,
    val didUserCount: Int,
    val id: Int,
    val introduction: String,
    val materiaProper: String,
    val orderIndex: Int,
    val paperName: String,
    val paperTypeId: Int,
    val passingScore: Int,
    val provider: String,
    val state: Int,
    val subCourseId: Int,
    val year: String
)
