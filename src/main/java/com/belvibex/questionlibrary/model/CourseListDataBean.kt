/*
 * Holds one course record, mixing course-level fields with video fields, all read-only; as a data
 * class, equality, hashCode and copy cover every constructor property.
 */
package com.belvibex.questionlibrary.model

import java.util.ArrayList

data class CourseListDataBean(
    val childrens: List<Any>,
    val examDate: String,
    val iconCls: String,
    val id: Int,
    val items: List<Any>,
    val level: Int,
    val name: String,
    val orderIndex: Int,
    val pid: Int,
    val registEndDate: String,
    val requireColligationScore: Int,
    val requireExamNum: Int,
    val requireFaqNum: Int,
    val shortName: String,
    val state: Int,
    val videoMateriaPropers: List<VideoMateriaPropers>,
    val videos: ArrayList<Video>,
    val chapterId: Int,
    val creditPrice: Int,
    val duration: String,
    val itemId: Int,
    val lastTime: Int,
    val subCourseId: Int,
    val validDay: Int,
    val videoTitle: String,
    val videoUrl: String
)
