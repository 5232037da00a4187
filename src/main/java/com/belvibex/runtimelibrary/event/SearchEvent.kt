/*
 * Event wrapping one mutable string as its only payload.
 */
package com.belvibex.runtimelibrary.event

class SearchEvent (var data: String) : MessageEvent(){

}
