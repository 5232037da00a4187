/*
 * Defines an empty MessageEvent subclass, so updates carry only their type.
 */
package com.belvibex.questionlibrary.ui.player

import com.belvibex.runtimelibrary.event.MessageEvent

class UpdataEvent : MessageEvent()
