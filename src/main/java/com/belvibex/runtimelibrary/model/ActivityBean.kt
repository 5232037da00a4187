/*
 * A serializable pair of an integer code and a message string.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

data class ActivityBean(
    var code: Int,
    var message: String
) : Serializable
