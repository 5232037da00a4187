/*
 * Data class event with a type code, and credits that default to zero.
 */
package com.belvibex.runtimelibrary.event

data class CreditsEvent(var type: Int, var credits: Int = 0) : MessageEvent()
