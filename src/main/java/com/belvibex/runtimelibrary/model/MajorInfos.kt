/*
 * Holds major details as editable var fields, without a description.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * subclass and subjects default to empty strings, and equality compares all eleven fields.
 */
data class MajorInfos (
    var id :Int,
    var majorImgUrl:String,
    var orderIndex:Int,
    var name:String,
    var state:Int,
    var studyTime:String,
    var subclassId:Int,
    var subclass:String="",
    var subjects:String="",
    var summarize:String,
    var collegeNum:Int
):Serializable
