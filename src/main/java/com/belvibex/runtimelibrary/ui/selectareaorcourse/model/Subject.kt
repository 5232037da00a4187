/*
 * Immutable subject entry pairing a String id with a name.
 */
package com.belvibex.runtimelibrary.ui.selectareaorcourse.model

data class Subject(
    val id: String,
    val name: String
)
