/*
 * Event carrying a mutable name and integer id, subclassing MessageEvent.
 */
package com.belvibex.runtimelibrary.event

class AddressEvent(var name: String,
                   var id: Int) : MessageEvent() {


}
