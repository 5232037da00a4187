/*
 * Empty open base class that the event types in this package extend.
 */
package com.belvibex.runtimelibrary.event

open class MessageEvent {

}
