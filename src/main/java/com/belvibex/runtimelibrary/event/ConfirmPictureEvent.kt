/*
 * Event wrapping a list of strings as its only payload.
 */
package com.belvibex.runtimelibrary.event

class ConfirmPictureEvent (var data: List<String>) : MessageEvent(){

}
