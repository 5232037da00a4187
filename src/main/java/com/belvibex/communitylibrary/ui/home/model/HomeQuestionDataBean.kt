package com.belvibex.communitylibrary.ui.home.model

/**
 * 问答列表的一页（problem/getProblems）
 */
data class HomeQuestionDataBean(
    val list: ArrayList<HomeQuestionCommunityInfoDataBean>
)
