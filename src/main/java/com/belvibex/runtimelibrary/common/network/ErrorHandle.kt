package com.belvibex.runtimelibrary.common.network

/**
 * 服务端错误：BaseResult 的 S 不是 200 时由 RetrofitUtils.transformer 交给 onError，
 * errorCode 为 S，message 为 msg。
 */
class ErrorHandle {

    class ServiceError(val errorCode: Int, msg: String) : Throwable(msg)
}
