/*
 * A marker event with no fields: only its class identifies it.
 */
package com.belvibex.runtimelibrary.event

class CommuintyEven:MessageEvent()
