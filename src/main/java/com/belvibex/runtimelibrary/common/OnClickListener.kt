/*
 * Single-method callback that hands one value of type T to the listener.
 */
package com.belvibex.runtimelibrary.common

interface OnClickListener<T> {
    fun onClick(data: T)
}
