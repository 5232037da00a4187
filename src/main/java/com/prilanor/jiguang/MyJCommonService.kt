/*
 * Subclasses JPush's JCommonService without adding or overriding any behavior.
 */
package com.prilanor.jiguang

import cn.jpush.android.service.JCommonService

class MyJCommonService : JCommonService(){
}
