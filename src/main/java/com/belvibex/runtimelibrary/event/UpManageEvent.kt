package com.belvibex.runtimelibrary.event

/**
 * 版本更新弹窗的事件，number 标明来源（下载管理弹窗为 999）。
 */
class UpManageEvent(val number: Int) : MessageEvent()
