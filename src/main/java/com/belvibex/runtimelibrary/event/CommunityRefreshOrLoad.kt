/*
 * An event that carries an action code, taken from the companion constants, and a child index.
 */
package com.belvibex.runtimelibrary.event

/**
 * The type field is expected to hold one of START_REFRESH, START_LOAD, STOP_REFRESH or STOP_LOAD.
 */
class CommunityRefreshOrLoad(var type: Int, var indexChild: Int) : MessageEvent() {
    companion object {
        const val START_REFRESH = 1
        const val START_LOAD = 2
        const val STOP_REFRESH = 3
        const val STOP_LOAD = 4
    }
}
