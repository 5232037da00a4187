package com.belvibex.runtimelibrary.util.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/**
 * 各个对话框的基类，监听回调里把对话框本身交给调用方（用于 dismiss）。
 */
open class BaseDialog(context: Context) : AppCompatDialog(context)
