package com.belvibex.communitylibrary.ui.home

import com.belvibex.runtimelibrary.common.OnItemViewClickListener

// Relies on the interface's default click handling.
class PictureItemClickListener : OnItemViewClickListener<String> {
}
