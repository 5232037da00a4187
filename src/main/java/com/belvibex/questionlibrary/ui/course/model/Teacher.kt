package com.belvibex.questionlibrary.ui.course.model

import java.io.Serializable

//老师信息
data class Teacher (
         //老师昵称
         val nickName:String,
         //老师简介
         val  summary: String
):Serializable
