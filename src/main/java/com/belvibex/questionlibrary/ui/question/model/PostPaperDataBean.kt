/*
 * Holds one paper's result record as a data class that implements Serializable, so the whole
 * object can pass through Java serialization.
 */
package com.belvibex.questionlibrary.ui.question.model

import java.io.Serializable

/**
 * Only commentary is mutable and has a default; since userId follows it, a caller that omits
 * commentary must pass userId by name.
 */
data class PostPaperDataBean(
    val chapterId: String,
    val correctRate: Float,
    val didQuestionNum: Int,
    val didTime: String,
    val didWrongIds: String,
    val didWrongNum: Int,
    val id: String,
    val obQuestionRecord: String,
    val paperId: Int,
    val questionIds: String,
    val questionNum: Int,
    val recordTime: String,
    val subCoruseId: Int,
    val subQuestionRecord: String,
    val tzUserDidId: String,
    var commentary: String = "暂无",
    val userId: String
) : Serializable
