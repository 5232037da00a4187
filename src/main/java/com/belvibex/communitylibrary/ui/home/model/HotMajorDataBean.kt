/*
 * Holds a major entry in mutable fields; Serializable lets Java serialization write the whole
 * object.
 */
package com.belvibex.communitylibrary.ui.home.model

import java.io.Serializable

data class HotMajorDataBean(
        var id: Int,
        var majorNames: String,
        var name: String,
        var orderIndex: Int,
        var state: Int,
        var imgUrl:String
):Serializable
