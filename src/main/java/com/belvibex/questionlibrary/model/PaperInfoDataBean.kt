/*
 * Holds one Paper value, with data-class equals, hashCode and copy.
 */
package com.belvibex.questionlibrary.model

data class PaperInfoDataBean(
    val paper: Paper
)
