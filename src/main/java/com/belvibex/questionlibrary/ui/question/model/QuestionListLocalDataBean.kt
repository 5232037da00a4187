/*
 * Mutable, Java-serializable record of one question list's settings and progress.
 */
package com.belvibex.questionlibrary.ui.question.model

import java.io.Serializable

/**
 * Every property has a default, so QuestionListLocalDataBean() builds an instance with blank
 * strings and zero numbers.
 */
data class QuestionListLocalDataBean(
    var questionTitle: String = "",
    var questionNum:Int = 0,
    var paperId: Int = 0,
    var questionIds:String = "",
    var answerTime: Long = 0,
    var passingScore:Int = 0,
    var commentedCount:Int = 0,
    var wrongId:String = "",
    var state:Int = 0
): Serializable
