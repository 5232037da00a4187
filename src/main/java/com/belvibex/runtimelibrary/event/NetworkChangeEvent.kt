/*
 * Event carrying a single mutable integer describing a network change.
 */
package com.belvibex.runtimelibrary.event

class NetworkChangeEvent(var networkChange: Int) : MessageEvent() {
}
