/*
 * A serializable status holder whose DISABLE and ENABLE fields default to 1 and 0.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

class ChatDisableAllStatusEntity(
    var status: Int = 0,
    var DISABLE: Int = 1,
    var ENABLE: Int = 0
): Serializable
