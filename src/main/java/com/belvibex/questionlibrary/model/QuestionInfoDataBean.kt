/*
 * Holds one question record as 31 read-only properties, all non-null Strings or Ints. Any code
 * that builds an instance must supply every value, and none can be reassigned afterwards. It
 * implements Serializable, so instances can be written to Java object streams.
 */
package com.belvibex.questionlibrary.model

import java.io.Serializable

/**
 * Data-class equality compares all 31 properties, so two instances that differ only in myAnswer
 * are unequal.
 */
data class QuestionInfoDataBean(
        val a: String,
        val analyzeVideoUrl: String,
        val analyzeWord: String,
        val answeredCount: Int,
        val b: String,
        val c: String,
        val chapterId: Int,
        val collectionCount: Int,
        val correctRate: Int,
        val d: String,
        val difficulty: Int,
        val dlId: Int,
        val e: String,
        val f: String,
        val flag: Int,
        val g: String,
        val id: Int,
        val isPublic: Int,
        val isSituation: Int,
        val materiaProper: String,
        val myAnswer: String,
        val obAnswer: String,
        val questionTitle:String,
        val questionTypeId: Int,
        val questionTypeName: String,
        val recordTime: String,
        val score: Int,
        val situationDataContent: String,
        val situationDataId: Int,
        val state: Int,
        val subAnswer: String
): Serializable
