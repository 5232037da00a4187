/*
 * Wraps LitePal so the download and playback screens can store and query SQLite rows for
 * downloaded videos (VideoInfo), per-user watch history (VideoRecordBean), cached playback-time
 * content (VideoTimeInfo) and search history (SearchHistoryBean). Every method goes through the
 * one lazily created instance, whose init makes sure the database and tables exist before the
 * first query runs. The write methods follow the same pattern: fill ContentValues with the changed
 * columns, then update by primary key or by a where clause. Two methods first count the matching
 * rows, then insert, update, or delete and insert again, so each video and user pair ends up with
 * a single row.
 */
package com.belvibex.runtimelibrary.ui.download

import android.content.ContentValues

import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.model.SearchHistoryBean
import com.belvibex.runtimelibrary.model.VideoTimeInfo
import com.belvibex.runtimelibrary.ui.download.model.VideoInfo
import com.belvibex.runtimelibrary.ui.download.model.VideoRecordBean
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

import org.litepal.LitePal
import org.litepal.tablemanager.Connector

/**
 * Description: 数据库管理类
 */
class DBManager private constructor() {
    /**
     * The constructor is private, so this companion is the only way to get a DBManager. The
     * SYNCHRONIZED lazy delegate builds it once, even when several threads ask for it at the same
     * time.
     */
    companion object {
        /**
         * The getter is renamed on the JVM because its default name, getInstance, would clash with
         * the explicit getInstance() function below.
         */
        @get:JvmName("instance")
        val instance: DBManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DBManager()
        }

        fun getInstance() = instance
    }


    /**
     * This runs once, on first access to instance, so the tables exist before any method below
     * reads or writes.
     */
    init {
        Connector.getDatabase() //创建数据库以及表
    }

    /**
     * Returns LitePal's save() result: true when the row was stored.
     */
    fun insertOneVideoInfo(videoInfo: VideoInfo): Boolean {
        return videoInfo.save() //保存到数据库中
    }


    /**
     * Changes only play time and progress. It touches every VideoInfo row that matches both the
     * video id and the phone, so duplicate rows are all updated together.
     */
    fun upDataOneVideoInfo(videoId: String, userphone: String, progress: Int, videoPlayeTime: Int) {
        val values: ContentValues = ContentValues()
        values.put("videoPlayeTime", videoPlayeTime)
        values.put("progress", progress)
        val updateNum = LitePal.updateAll(
            VideoInfo::class.java,
            values,
            "videoId = ? and userPhone = ?",
            videoId.toString(),
            userphone
        )
    }

    /**
     * Matches rows by download URL and marks them finished. This pair of values is exactly what
     * searchCacheVideoNum counts.
     */
    fun updataOneCompleteVideoInfo(videoDownloadUrl: String) {
        val values: ContentValues = ContentValues()
        values.put("videoStatus", 1)
        values.put("videoDownloadId", 0)
        val updateNum = LitePal.updateAll(
            VideoInfo::class.java,
            values,
            "videoDownloadUrl = ?",
            videoDownloadUrl
        ) //更新videoDownloadId = 0,videoStatus = 1
    }

    /**
     * Updates by primary key id. The phone column comes from Zsb.phoneNum, not from videoInfo.
     * Only cache and progress are copied from the argument; its other fields are ignored.
     */
    fun updataOneVideoInfo(videoInfo: VideoInfo, id: Long) {
        val values: ContentValues = ContentValues()
        // The string is converted with toLong, so a non-numeric value throws NumberFormatException
        // before any update runs.
        values.put("userPhone", Zsb.phoneNum.toLong())
        values.put("cache", videoInfo.cache)
        values.put("progress", videoInfo.progress)
        val updateList = LitePal.update(VideoInfo::class.java, values, id) //更新updateList
        MyLog.Logd("updataOneVideoInfoupdataOneVideoInfo ${updateList}")
    }

    /**
     * Stores the download id on every row for this video, whatever the user.
     */
    fun updataOneVideoInfoByVideoId(videoId: Int, videoDownloadId: Int) {
        val values: ContentValues = ContentValues()
        values.put("videoDownloadId", videoDownloadId)
        val updateList = LitePal.updateAll(
            VideoInfo::class.java,
            values,
            "videoId = ?",
            videoId.toString()
        ) //更新updateList
        MyLog.Logd("updataOneVideoInfoByVideoId ")
    }

    /**
     * Deletes by primary key, widened from Int to Long. effectRow is 0 when no row has that id.
     */
    fun deleteOneVideoInfo(id: Int) {
        MyLog.Logd("deleteOneVideoInfo id is " + id)
        val effectRow = LitePal.delete(VideoInfo::class.java, id.toLong())
        MyLog.Logd("deleteOneVideoInfo " + effectRow)
    }

    /**
     * Removes every row for this video, across all users.
     */
    fun deleteOneVideoInfoByVideoId(videoId: Int) {
        val effectRow = LitePal.deleteAll(VideoInfo::class.java, "videoId = ?", videoId.toString())
        MyLog.Logd("deleteOneVideoInfoByVideoId " + effectRow)
    }

    /**
     * limit(1) caps the query at a single row. Callers get null when nothing matches.
     */
    fun searchOneVideoInfoByVideoId(videoId: Int): VideoInfo? {
        MyLog.Logd("searchOneVideoInfoByVideoId videoId is " + videoId)
        val videoInfo =
            LitePal.where("videoId = ?", videoId.toString())
                .limit(1).find(
                    VideoInfo::class.java
                )
        if (videoInfo != null && videoInfo.size > 0) {
            MyLog.Logd("searchOneVideoInfoByVideoId videoInfo is " + videoInfo.get(0).toString())
            return videoInfo.get(0)
        }
        return null
    }

    /**
     * Counts rows marked finished by updataOneCompleteVideoInfo (status 1, download id 0), for all
     * users.
     */
    fun searchCacheVideoNum(): Int {
        MyLog.Logd("searchCacheVideoNum")
        val user = LitePal.where("videoStatus = ? and videoDownloadId = ?", "1", "0")
            .find(VideoInfo::class.java)
        if (user != null && user.size > 0) {
            MyLog.Logd("searchCacheVideoNum is " + user.size)
            return user.size
        }
        return 0
    }

    /**
     * Counts finished rows for one phone only, whatever their download id.
     */
    fun searchCacheingVideoNum(userphone: String): Int {
        MyLog.Logd("searchCacheingVideoNum 已缓存")
        val user = LitePal.where("videoStatus = ? and userPhone = ?", "1", userphone)
            .find(VideoInfo::class.java)
        if (user != null && user.size > 0) {
            MyLog.Logd("searchCacheingVideoNum 已缓存 is " + user.size)
            return user.size
        }
        return 0
    }

    /**
     * Status 0 means a row that has not yet been marked finished. This list is not filtered by
     * user.
     */
    fun searchAllCacheVideo(): ArrayList<VideoInfo> {
        MyLog.Logd("searchAllCacheVideo 正在下载")
        val videoInfo =
            LitePal.where("videoStatus = ?", "0").find(VideoInfo::class.java)
        MyLog.Logd("searchAllCacheVideo 正在下载 is " + videoInfo.size)
        return videoInfo as ArrayList<VideoInfo>
    }

    /**
     * Returns the finished rows of one user. The caller gets the list that LitePal's find
     * returned.
     */
    fun searchAllVideo(userphone: String): ArrayList<VideoInfo> {
        MyLog.Logd("searchAllVideo 已下载")
        val videoInfo =
            LitePal.where(
                "videoStatus = ? and userPhone = ?",
                "1",
                userphone
            ).find(VideoInfo::class.java)
        MyLog.Logd("searchAllVideo 已下载 is " + videoInfo.size)
        return videoInfo as ArrayList<VideoInfo>
    }

    fun searchOneVideoInfo(): List<VideoInfo>? {
        val videoList =
            LitePal.findAll(VideoInfo::class.java)
        for (videoInfo in videoList) {
            MyLog.Logd("asdasd videoInfo userPhone is " + videoInfo)
        }
        return null
    }

    /**
     * Returns every history row for this video and user. Normally there are zero or one, but
     * addVideoPlayerRecord handles more.
     */
    fun getVideoPlayerTimeByVideoId(userphone: String, videoId: Int): ArrayList<VideoRecordBean> {
        MyLog.Logd("getVideoPlayerTimeByVideoId")
        val videoRecord =
            LitePal.where("videoId = ? and userPhone = ?", videoId.toString(), userphone)
                .find(VideoRecordBean::class.java)
        MyLog.Logd("getVideoPlayerTimeByVideoId is " + videoRecord.size)
        return videoRecord  as ArrayList<VideoRecordBean>
    }

    /**
     * Upserts the watch history for one video and user, keyed on videoId and userPhone.
     */
    fun addVideoPlayerRecord(
        userphone: String,
        videoId: Int,
        watchTime: Int,
        videoName: String,
        courseId: Int,
        kcName: String,
        kcId: Int
    ) {
        // The row count decides the branch below.
        val recordNum = getVideoPlayerTimeByVideoId(userphone, videoId)
            .size   //查询结果为空 表示无历史记录
        // For example, with 0 rows a new row is saved; with 1 row it is updated in place; with 3
        // rows all three are deleted, the recursive call then sees 0 and inserts one fresh row.
        when (recordNum) {
            0 -> {
                // The first argument, 0, lets save() assign the id. userphone.toLong() throws if
                // the phone string is not numeric.
                VideoRecordBean(
                    0,
                    userPhone = userphone.toLong(),
                    videoId = videoId,
                    watchTime = watchTime,
                    recordTime = System.currentTimeMillis(),
                    courseId = courseId,
                    videoName = videoName,
                    kcName = kcName,
                    kcId = kcId
                ).save()
            }
            // videoName and courseId are not updated here, so they keep the values from the first
            // insert.
            1 -> {
                val values = ContentValues()
                values.put("watchTime", watchTime)
                values.put("recordTime", System.currentTimeMillis())
                values.put("kcName", kcName)
                values.put("kcId", kcId)
                val updateNum = LitePal.updateAll(
                    VideoRecordBean::class.java,
                    values,
                    "videoId = ? and userPhone = ?",
                    videoId.toString(),
                    userphone
                )
            }
            else -> {
                // 有重复记录时全部删除后重新写入
                val deleteNum = LitePal.deleteAll(
                    VideoRecordBean::class.java,
                    "videoId = ? and userPhone = ?",
                    videoId.toString(),
                    userphone
                )
                // The recursion ends after one level, because the delete above leaves zero
                // matching rows.
                addVideoPlayerRecord(userphone, videoId, watchTime, videoName, courseId, kcName, kcId)
            }

        }

    }

    /**
     * Takes the single newest history row of this user, by recordTime descending, reading only the
     * selected columns, and logs it as JSON.
     */
    fun getLastVideoPlayerRecord(userPhone: String): VideoRecordBean? {
        MyLog.Logd("getLastVideoPlayerRecord")
        val recordTime = LitePal.select(
            "id",
            "videoId",
            "watchTime",
            "courseId",
            "videoName",
            "itemsId"
        ).where(
            "userPhone = ?",
            userPhone
        ).limit(1)
        // order is applied to the same query that already has the limit. Because the database
        // sorts before limiting, the one row kept is the newest.
        val videoRecord =
            recordTime.order("recordTime desc").find(
                VideoRecordBean::class.java
            )
        MyLog.Logd("getLastVideoPlayerRecord is " + Gson().toJson(videoRecord))
        return null
    }

    /**
     * Same query as getLastVideoPlayerRecord, but it also reads kcName and kcId and hands back the
     * list. The list is empty when the user has no history.
     */
    fun getLastVideoPlayerRecordNew(userPhone: String): ArrayList<VideoRecordBean> {
        MyLog.Logd("getLastVideoPlayerRecord")
        // Only these columns are read. Other fields, such as recordTime, are not filled from the
        // row.
        val recordTime = LitePal.select(
            "id",
            "videoId",
            "watchTime",
            "courseId",
            "videoName",
            "itemsId",
            "kcName",
            "kcId"
        ).where(
            "userPhone = ?",
            userPhone
        ).limit(1)
        val videoRecord =
            recordTime.order("recordTime desc").find(
                VideoRecordBean::class.java
            )
        MyLog.Logd("getLastVideoPlayerRecord is " + Gson().toJson(videoRecord))
        return videoRecord  as ArrayList<VideoRecordBean>
    }

    /**
     * The lower-case column name videoid matches the field used in saveVideoPlayerTime. userId is
     * compared as a string.
     */
    fun getSaveVideoPlayerTimeId(userId: String, videoId: Int): ArrayList<VideoTimeInfo> {
        MyLog.Logd("getSaveVideoPlayerTimeId")
        val videoTimeId =
            LitePal.where("videoid = ? and userId = ?", videoId.toString(), userId)
                .find(VideoTimeInfo::class.java)
        MyLog.Logd("getSaveVideoPlayerTimeId is " + videoTimeId.size)
        return videoTimeId as ArrayList<VideoTimeInfo>
    }

    /**
     * Follows the same count-then-branch upsert as addVideoPlayerRecord, keeping one content row
     * per video and user.
     */
    fun saveVideoPlayerTime(
        userId: String,
        videoId: Int,
        content: String
    ) {
        val recordNum = getSaveVideoPlayerTimeId(userId, videoId).size   //查询结果为空 表示无历史记录
        when (recordNum) {
            0 -> {
                VideoTimeInfo().apply {
                    id = 0
                    this.videoid = videoId
                    // userId.toInt() throws when userId is not numeric. Only this insert branch
                    // converts it; the update and delete branches pass the string straight into
                    // the query.
                    this.userId = userId.toInt()
                    this.content = content
                }.save()
            }
            1 -> {
                val values = ContentValues()
                values.put("content", content)
                LitePal.updateAll(
                    VideoTimeInfo::class.java,
                    values,
                    "videoid = ? and userId = ?",
                    videoId.toString(),
                    userId
                )
            }
            else -> {
                val deleteNum = LitePal.deleteAll(
                    VideoTimeInfo::class.java,
                    "videoid = ? and userId = ?",
                    videoId.toString(),
                    userId
                )
                // After deleteAll there are no matching rows left, so this call takes the insert
                // branch and returns.
                saveVideoPlayerTime(userId, videoId, content) //重新存储缓存记录即可
            }
        }

    }

    //读取缓存的上次播放记录
    fun getSaveLastVideoPlayerTime(userId: String): ArrayList<VideoTimeInfo> {
        MyLog.Logd("getSaveLastVideoPlayerTime")
        // Reads every stored row of this user, not only the newest, with no ordering, and fills
        // only videoid and content.
        val videoTime = LitePal.select(
            "videoid",
            "content"
        ).where(
            "userId = ?",
            userId
        )
        val list =
            videoTime.find(VideoTimeInfo::class.java)
        MyLog.Logd("getSaveLastVideoPlayerTime is " + Gson().toJson(list))
        return list as ArrayList<VideoTimeInfo>
    }

    //清除上次播放记录
    fun deleteSaveLastVideoPlayerTime() {
        // Clears the table for all users, not just the current one.
        LitePal.deleteAll(VideoTimeInfo::class.java)
    }

    //缓存搜索记录操作
    fun addSearchRecord(content: String) {
        // Each call inserts a new row, so searching the same text twice stores two rows.
        SearchHistoryBean(
            0,
            userPhone = Zsb.phoneNum.toLong(),
            content = content,
            recordTime = System.currentTimeMillis()
        ).save()
    }

    /**
     * Returns the content of the newest num searches of the current phone. For example, after 15
     * searches the default of 10 gives the 10 most recent ones.
     */
    fun getSearchRecord(num: Int = 10): ArrayList<SearchHistoryBean> {
        return LitePal.select("content").where(
            "userPhone = ?",
            Zsb.phoneNum
        ).order("recordTime desc").limit(num).find(SearchHistoryBean::class.java) as ArrayList<SearchHistoryBean>
    }

    //清除搜索记录
    fun deleteSearchRecord() {
        // Empties the search history of every user.
        LitePal.deleteAll(SearchHistoryBean::class.java)
    }
}
