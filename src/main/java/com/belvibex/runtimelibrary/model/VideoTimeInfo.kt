/*
 * Stored through LitePalSupport, so each property becomes a column, with id as the row id.
 */
package com.belvibex.runtimelibrary.model

import org.litepal.crud.LitePalSupport

/**
 * 本地缓存的视频观看时长：每个用户每个视频一条，content 为观看记录的 JSON。
 */
class VideoTimeInfo : LitePalSupport() {
    var id: Int = 0
    var videoid: Int = 0
    var userId: Int = 0
    var content: String = ""
}
