/*
 * A serializable data class of read-only fields: text, an image URL, ids, an order index, a state
 * and a type.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

data class CollegeDataBean(
    val description: String,
    val id: Int,
    val imgUrl: String,
    val majorNum: Int,
    val name: String,
    val orderIndex: Int,
    val provinceId: Int,
    val state: Int,
    val type: Int
) : Serializable
