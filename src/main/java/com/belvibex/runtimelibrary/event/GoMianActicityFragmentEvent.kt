/*
 * Event carrying a single immutable integer index and nothing else.
 */
package com.belvibex.runtimelibrary.event

class GoMianActicityFragmentEvent(val index: Int) : MessageEvent() {

}
