package com.belvibex.runtimelibrary.model

/**表情数据类*/
class ExpressionEntity(var resId: Int, var character: String)
