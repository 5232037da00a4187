/*
 * Carries one record as read-only values: text fields, integer counters and flags, a Double score
 * and a recordTime stored as a String, with equals, hashCode, copy and componentN generated from
 * every constructor property.
 */
package com.belvibex.questionlibrary.model

data class Row(
    val a: String,
    val analyzeWord: String,
    val answeredCount: Int,
    val b: String,
    val c: String,
    val chapterId: Int,
    val collectionCount: Int,
    val correctRate: Int,
    val d: String,
    val difficulty: Int,
    val f: String,
    val flag: Int,
    val g: String,
    val id: Int,
    val isPublic: Int,
    val isSituation: Int,
    val materiaProper: String,
    val obAnswer: String,
    val questionTitle: String,
    val questionTypeId: Int,
    val recordTime: String,
    val score: Double,
    val state: Int,
    val subAnswer: String,
)
