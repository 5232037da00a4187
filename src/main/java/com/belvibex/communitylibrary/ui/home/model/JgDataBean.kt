/*
 * Holds an item with a name, picture URL and link; only type can be reassigned.
 */
package com.belvibex.communitylibrary.ui.home.model

data class JgDataBean(
        val id: Int,
        val name: String,
        val picuUrl: String,
        val url: String,
        var type:Int
)
