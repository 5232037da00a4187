package com.belvibex.userlibrary.ui.task.model

import java.io.Serializable

/**
 * signIn : 是否签到
 */
data class SignDay(
    var credit: Int,
    var day: Int,
    var signIn: Boolean
):Serializable
