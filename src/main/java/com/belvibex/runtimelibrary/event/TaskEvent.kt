package com.belvibex.runtimelibrary.event

/**
 * 任务中心的事件，type 为 1 时表示签到完成、需要刷新任务。
 */
class TaskEvent(val type: Int) : MessageEvent()
