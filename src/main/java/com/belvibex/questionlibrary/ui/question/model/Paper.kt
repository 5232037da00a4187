/*
 * Pairs a PaperX with questionIdTypes, which is a list of Int lists.
 */
package com.belvibex.questionlibrary.ui.question.model

data class Paper(
    val paper: PaperX,
    val questionIdTypes: List<List<Int>>
)
