/*
 * Describes one downloadable video: the user, course and chapter it belongs to, its remote and
 * local locations, status, timing and progress. Extending LitePalSupport lets instances be stored
 * as database rows, and Serializable lets them go through Java serialization.
 */
package com.belvibex.runtimelibrary.ui.download.model

import java.io.Serializable

import org.litepal.crud.LitePalSupport

/**
 * Only videoPlayeTime, pptUrl, cache and progress have defaults, so every other field must be
 * passed; the generated equals, hashCode and copy cover all twenty-two properties.
 */
data class VideoInfo constructor(
    var id:Int,
    var userPhone:Long,
    var classsName:String,
    var courseId:Int,
    var courseName:String,
    var chapterId:Int,
    var chapterName:String,
    var videoId:Int,
    var videoName:String,
    var videoDownloadUrl:String,
    var videoStatus:Int,
    var videoType:Int,
    var videoPlayeTime:Long=0,
    var videoLocatePath: String,
    var videoDownloadId:Int,
    var videoPictureUrl:String,
    var videoTime:String,
    var startTime:Int,
    var duration:Int,
    var pptUrl:String="",
    var cache:Int=0,
    var progress:Int = 0) : LitePalSupport(),Serializable{
    /**
     * Replaces the generated one-line form with a braced block of name = value lines, one per
     * property, leaving progress out.
     */
    override fun toString(): String {
        return "{\n" +
                "id = $id\n" +
                "userPhone = $userPhone\n" +
                "classsName = $classsName\n" +
                "courseId = $courseId\n" +
                "courseName = $courseName\n" +
                "chapterId = $chapterId\n" +
                "chapterName = $chapterName\n" +
                "videoId = $videoId\n" +
                "videoName = $videoName\n" +
                "videoDownloadUrl = $videoDownloadUrl\n" +
                "videoStatus = $videoStatus\n" +
                "videoType = $videoType\n" +
                "videoPlayeTime = $videoPlayeTime\n" +
                "videoLocatePath = $videoLocatePath\n" +
                "videoDownloadId = $videoDownloadId\n" +
                "videoPictureUrl = $videoPictureUrl\n" +
                "videoTime = $videoTime\n" +
                "startTime = $startTime\n" +
                "duration = $duration\n" +
                "pptUrl = $pptUrl\n" +
                "cache = $cache\n" +
                "}"
    }
}
