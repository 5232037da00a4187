package com.belvibex.runtimelibrary.common.network

//泛型类，不必每次重写
data class BaseResult<T>(val S: Int, val msg: String, val V: T)
