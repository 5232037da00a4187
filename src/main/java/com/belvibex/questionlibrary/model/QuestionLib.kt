/*
 * Holds one question record as an immutable data class; all twenty-three properties are
 * constructor parameters without defaults, so every value must be supplied.
 */
package com.belvibex.questionlibrary.model

/**
 * Generated equals and hashCode compare every field, not only id.
 */
data class QuestionLib(
    val a: String,
    val answeredCount: Int,
    val b: String,
    val c: String,
    val chapterId: Int,
    val collectionCount: Int,
    val correctRate: Int,
    val d: String,
    val difficulty: Int,
    val e: String,
    val f:String,
    val flag: Int,
    val g: String,
    val id: Int,
    val isPublic: Int,
    val isSituation: Int,
    val obAnswer: String,
    val questionTitle: String,
    val questionTypeId: Int,
    val recordTime: String,
    val score: Double,
    val state: Int,
    val subAnswer: String
)
