package com.belvibex.userlibrary.ui.task.model

/**
 * 签到数据实体
 */
data class SingInDataBean(
    var statue: Int=0,
    var score: Int=0,
    var day:String="",
    var dayNum:Int=0//当前签到天数
)
