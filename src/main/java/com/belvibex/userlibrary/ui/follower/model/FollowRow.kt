/*
 * Holds one user's profile and activity counters as an immutable value with no behaviour beyond
 * what a Kotlin data class generates.
 */
package com.belvibex.userlibrary.ui.follower.model

/**
 * Every property is non-nullable, so each value must be supplied when a row is built. The
 * generated equals and hashCode compare all fields, so two rows with the same id but different
 * counts are not equal.
 */
data class FollowRow(
    val account: String,
    val birth: String,
    val cityId: Int,
    val cityName: String,
    val credits: Int,
    val draftCount: Int,
    val email: String,
    val fansNum: Int,
    val followNum: Int,
    val fullName: String,
    val id: Int,
    val idCardNo: String,
    val idType: Int,
    val lastLoginTime: String,
    val loginCount: Int,
    val nickName: String,
    val password: String,
    val phone: String,
    val photoUrl: String,
    val provinceId: Int,
    val qq: String,
    val registerAddress: String,
    val registerIp: String,
    val registerSourceId: Int,
    val registerTime: String,
    val releaseCount: Int,
    val sex: Int,
    val state: Int,
    val terminalTypeId: Int,
    val wxNickName: String,
    val wxPhotoUrl: String
)
