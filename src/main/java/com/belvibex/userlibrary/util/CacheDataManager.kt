/*
 * Sizes and empties the internal and external cache directories. Both public calls walk the tree
 * through the private helpers and treat a missing or unreadable directory as empty.
 */
package com.belvibex.userlibrary.util

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * 应用缓存：内部与外部缓存目录的总大小（如 "1.25MB"），以及清空这两个目录。
 */
object CacheDataManager {

    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        val size = sizeOf(context.cacheDir) + sizeOf(context.externalCacheDir)
        return when {
            size < 1024 -> "0K"
            // Locale.US keeps a dot as the decimal mark. For example, 1536 bytes gives 1.50KB,
            // while anything under 1024 reads 0K.
            size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
            size < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0)
            else -> String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024.0 / 1024.0)
        }
    }

    @JvmStatic
    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
    }

    private fun sizeOf(file: File?): Long = when {
        file == null || !file.exists() -> 0
        file.isDirectory -> file.listFiles()?.sumOf { sizeOf(it) } ?: 0
        else -> file.length()
    }

    private fun deleteContents(dir: File?) {
        // Deletes only the contents, so the cache directories themselves stay.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
