/*
 * Event wrapping a list of VideoSelectFragment.VideoBean items as its payload.
 */
package com.belvibex.runtimelibrary.event

import com.belvibex.runtimelibrary.ui.pictureselect.VideoSelectFragment

class ConfirmVideoEvent (var data: List<VideoSelectFragment.VideoBean>) : MessageEvent(){

}
