package com.belvibex.userlibrary.ui.task.model

/**
 * 积分使用情况
 */
data class UserCredit(
    var itemsId: Int, //积分记录id
    var name: String, //任务名称
    var recordTime: String, //操作时间
    var score: Int,
    var taskId: Int //任务id
):java.io.Serializable
