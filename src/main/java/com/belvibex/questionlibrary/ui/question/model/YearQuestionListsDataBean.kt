/*
 * Groups a read-only list of Paper values with one Subcourse.
 */
package com.belvibex.questionlibrary.ui.question.model

data class YearQuestionListsDataBean(
    val papers: List<Paper>,
    val subcourse: Subcourse
)
