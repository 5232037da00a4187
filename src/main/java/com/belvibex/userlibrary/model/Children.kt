/*
 * Immutable record of id, name, pid and state, compared by value.
 */
package com.belvibex.userlibrary.model

data class Children (
    val id: Int,
    val name: String,
    val pid: Int,
    val state: Int
)
