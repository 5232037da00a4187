/*
 * Holds one user account record (profile, contact, registration, login and credit fields) as an
 * immutable-by-default value that implements Serializable, so it can go through Java
 * serialization.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * Every property is non-null with no default, so callers must supply all of them. Only fansNum,
 * phone, sex and mutualConcern can be changed in place. Because data-class equals and hashCode
 * cover those mutable fields, changing one alters the hash of an instance already held in a hashed
 * collection.
 */
data class FollwersRow(
    val account: String,
    val birth: String,
    val cityId: Int,
    val cityName: String,
    val credits: Int,
    val draftCount: Int,
    val email: String,
    var fansNum: Int,
    val followNum: Int,
    val fullName: String,
    val id: Int,
    val idCardNo: String,
    val idType: Int,
    val lastLoginTime: String,
    val loginCount: Int,
    val nickName: String,
    val password: String,
    var phone: String,
    val photoUrl: String,
    val province: String,
    val provinceId: Int,
    val qq: String,
    val registerAddress: String,
    val registerIp: String,
    val registerSourceId: Int,
    val registerTime: String,
    val releaseCount: Int,
    var sex: Int,
    val state: Int,
    val terminalTypeId: Int,
    val wxNickName: String,
    val wxPhotoUrl: String,
    val isSignIn: Boolean,
    val todayCredit: Int,
    var mutualConcern: Int
):Serializable
