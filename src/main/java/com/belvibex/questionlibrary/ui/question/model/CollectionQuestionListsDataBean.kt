/*
 * Holds one collected question list: its ids, paper name, counts for each question kind, and
 * wrong-question ids as a string.
 */
package com.belvibex.questionlibrary.ui.question.model

data class CollectionQuestionListsDataBean(
    val chapterId: Int,
    val id: String,
    val manyCount: Int,
    val paperId: Int,
    val paperName: String,
    val questionWrongIds: String,
    val sentenceCount: Int,
    val simpleCount: Int,
    val singleCount: Int,
    val userId: Int
)
