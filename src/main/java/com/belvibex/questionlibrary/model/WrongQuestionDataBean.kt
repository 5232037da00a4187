/*
 * Records one paper's wrong answers: ids in a single String, several Int counts and a Long
 * creation time.
 */
package com.belvibex.questionlibrary.model

data class WrongQuestionDataBean (
    val chapterId: String,
    val id: String,
    val manyCount: Int,
    val paperId: Int,
    val paperName: String,
    val questionWrongIds: String,
    val sentenceCount: Int,
    val simpleCount: Int,
    val singleCount: Int,
    val createTime: Long
)
