package com.belvibex.userloginlibrary.ui.model

/**
 * 登录成功返回：会话 token、手机号、学习积分和用户 id。
 */
data class LoginSuccessDataBean(
    val token: String,
    val phone: String,
    val credits: Int,
    val id: Int
)
