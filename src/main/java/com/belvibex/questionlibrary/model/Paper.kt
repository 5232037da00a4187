/*
 * Holds one paper's read-only properties; as a data class, equality and copy cover all fifteen
 * fields.
 */
package com.belvibex.questionlibrary.model

data class Paper(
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
