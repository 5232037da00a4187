/*
 * Holds five integer scores as an immutable data class with value-based equality.
 */
package com.belvibex.questionlibrary.ui.courseinfo.model

data class ScoreNumber(
    val score1: Int,
    val score2: Int,
    val score3: Int,
    val score4: Int,
    val score5: Int
)
