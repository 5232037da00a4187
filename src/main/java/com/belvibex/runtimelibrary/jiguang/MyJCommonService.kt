/*
 * An empty subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.belvibex.runtimelibrary.jiguang

import cn.jpush.android.service.JCommonService

class MyJCommonService: JCommonService()
