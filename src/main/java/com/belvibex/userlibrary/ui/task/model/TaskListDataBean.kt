package com.belvibex.userlibrary.ui.task.model

/**
 * 任务列表信息
 */
data class TaskListDataBean(
    val count: Int,
    val createTime: String,
    val id: Int,
    val integral: Int,
    val integralSum: Int,
    val name: String,
    val numLimit: Int,
    val state: Int,
    val type: Int,
    var userTaskState: Int,
    var head:Int=2
)
