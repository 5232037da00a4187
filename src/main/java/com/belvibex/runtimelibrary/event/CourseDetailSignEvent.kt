package com.belvibex.runtimelibrary.event

/**
 * 课程兑换或支付之后的事件，详情页与目录收到后重新加载（type 目前都为 0）。
 */
class CourseDetailSignEvent(val type: Int) : MessageEvent()
