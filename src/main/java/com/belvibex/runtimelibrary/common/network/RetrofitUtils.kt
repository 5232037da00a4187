/*
 * Unwraps server envelopes in an Rx stream. Each BaseResult is flat-mapped to its payload when S
 * is 200, and to an error carrying S and msg for any other code. The transformer also subscribes
 * on the IO scheduler and delivers on the Android main thread, so callers apply it with compose()
 * on a Retrofit observable.
 */
package com.belvibex.runtimelibrary.common.network

import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RetrofitUtils {

    companion object {
        fun <T> transformer(): ObservableTransformer<BaseResult<T>, T> {
            return ObservableTransformer { upstream ->
                upstream.flatMap {
                    when (it.S) {
                        200 -> {
                            ObservableSource<T> { observer ->
                                when (it.S){
                                    2002,2111,3002,4002 -> { }
                                }
                                //泛型类不能作为带有参数的类型的数字，
                                // 所以此处V需要强转为T类型
                                if (it.V == null){
                                    // When V is null, msg is emitted instead. Type erasure makes
                                    // this cast unchecked, so if T is not String the failure
                                    // appears where the subscriber uses the value.
                                    observer.onNext(it.msg as T)
                                }else{
                                    observer.onNext(it.V as T)
                                }

                                // The 200 path emits exactly one item, then completes.
                                observer.onComplete()
                            }
                        }
                        // Error sources call only onError, never onComplete, so subscribers end in
                        // their error handler.
                        5003 -> {
                            ObservableSource<T> { observer ->
                                observer.onError(ErrorHandle.ServiceError(it.S,it.msg))
                            }
                        }
                        else -> {
                            ObservableSource<T> { observer ->
                                observer.onError(ErrorHandle.ServiceError(it.S,it.msg))
                            }
                        }
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
