/*
 * Read-only id and name pair; data class equality compares both fields.
 */
package com.belvibex.communitylibrary.ui.home.model

data class Stream(
    val id: Int,
    val name: String
)
