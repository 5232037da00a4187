/*
 * Immutable id and name pair, Serializable so instances survive Java serialization.
 */
package com.belvibex.userlibrary.model

import java.io.Serializable

data class AddressBean (
    val id:Int,
    val name:String
):Serializable {

}
