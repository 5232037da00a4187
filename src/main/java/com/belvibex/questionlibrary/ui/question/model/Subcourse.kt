/*
 * Read-only record of one subcourse; no field is nullable or has a default, so every value must be
 * supplied at construction.
 */
package com.belvibex.questionlibrary.ui.question.model

data class Subcourse(
    val examDate: String,
    val hasPaper: Boolean,
    val iconcls: String,
    val id: Int,
    val isProper: Int,
    val level: Int,
    val name: String,
    val oldId: Int,
    val orderIndex: Int,
    val pId: Int,
    val registEndDate: String,
    val requireColligationScore: Int,
    val requireExamNum: Int,
    val requireFaqNum: Int,
    val shortName: String,
    val state: Int,
    val tempLib: Int
)
