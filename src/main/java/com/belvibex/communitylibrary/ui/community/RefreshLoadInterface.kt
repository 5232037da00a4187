/*
 * Declares one callback, changeStatus, which takes two Int values, type and index.
 */
package com.belvibex.communitylibrary.ui.community

interface RefreshLoadInterface {
    fun     changeStatus(type:Int,index:Int)
}
