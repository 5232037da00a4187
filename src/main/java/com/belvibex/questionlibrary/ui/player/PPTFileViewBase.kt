/*
 * Hosts one document reader at a time. displayFile closes the previous reader, swaps in a fresh
 * one, and opens the file if the reader accepts its extension; onStopDisplay closes the current
 * reader.
 */
package com.belvibex.questionlibrary.ui.player

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File

/**
 * 课件（PPT/PDF/Word）阅读视图：用腾讯 X5 的 TbsReaderView 打开本地文件，
 * 每次 displayFile 换一个新的阅读器，onStopDisplay 关闭当前文件。
 */
class PPTFileViewBase(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs),
    TbsReaderView.ReaderCallback {

    private var readerView: TbsReaderView? = null

    fun displayFile(file: File) {
        onStopDisplay()
        removeAllViews()
        val reader = TbsReaderView(context, this)
        addView(reader, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        readerView = reader
        // 阅读器插件按扩展名加载，临时文件放在应用缓存目录
        if (reader.preOpen(file.extension, false)) {
            val tempDir = File(context.cacheDir, "TbsReaderTemp")
            tempDir.mkdirs()
            reader.openFile(Bundle().apply {
                putString(TbsReaderView.KEY_FILE_PATH, file.path)
                putString(TbsReaderView.KEY_TEMP_PATH, tempDir.path)
            })
        }
    }

    fun onStopDisplay() {
        readerView?.onStop()
        readerView = null
    }

    override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
    }
}
