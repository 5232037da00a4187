/*
 * Immutable province record holding id, initial, name and Subject list.
 */
package com.belvibex.runtimelibrary.ui.selectareaorcourse.model

data class ProvinceEntity(
    val id: Int,
    val initial: String,
    val name: String,
    val subjects: List<Subject>
)
