/*
 * Declares a one-method contract, init(), taking no arguments and returning nothing.
 */
package com.belvibex.runtimelibrary

interface ApplicationMethed {
    fun init()
}
