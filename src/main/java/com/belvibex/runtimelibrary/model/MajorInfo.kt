/*
 * Holds one major's details as an immutable value, which Java serialization can store or pass as a
 * whole.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * Only collegeNum defaults, to 0, so callers must supply every other field.
 */
data class MajorInfo(
    val collegeNum: Int=0,
    val id:Int,
    val majorImgUrl:String,
    val name:String,
    val orderIndex:Int,
    val state:Int,
    val studyTime:String,
    val subclass:String,
    val subclassId:Int,
    val subjects:String,
    val summarize:String,
    val description:String
) : Serializable
