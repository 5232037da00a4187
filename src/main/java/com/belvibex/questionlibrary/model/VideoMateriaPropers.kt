/*
 * Pairs a material property code with its display name.
 */
package com.belvibex.questionlibrary.model

data class VideoMateriaPropers (
    val materiaProper: String,
    val materiaProperName: String
)
