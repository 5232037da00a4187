/*
 * Same fields as Children plus a nested Children list; not Serializable.
 */
package com.belvibex.userlibrary.model

data class CityDataBean (
    val children: List<Children>,
    val id: Int,
    val name: String,
    val pid: Int,
    val state: Int
)
