/*
 * Holds one watch record tying a user and video to a course and times, stored through LitePal and
 * Java-serializable.
 */
package com.belvibex.runtimelibrary.ui.download.model

import java.io.Serializable

import org.litepal.crud.LitePalSupport

/**
 * Every property but id has a default, mostly -1 or empty, with kcId and schedule at 0, so a
 * record can be built from id alone.
 */
data class VideoRecordBean constructor(var id:Int,
                                       var userPhone:Long =-1 ,
                                       var videoId:Int = -1 ,
                                       var watchTime:Int =-1 ,
                                       var recordTime:Long =-1 ,
                                       var courseId:Int =-1 ,
                                       var videoName:String ="" ,
                                       var kcName:String ="" ,
                                       var kcId:Int =0 ,
                                       var itemsId:Int =-1 ,
                                       var schedule:Int =0  ):LitePalSupport(),Serializable{
}
