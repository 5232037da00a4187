/*
 * Holds app update details for Android and iOS, serializable through java.io.Serializable.
 */
package com.belvibex.runtimelibrary.model

import java.io.Serializable

/**
 * The first four fields are read-only; the last four stay mutable.
 */
data class DownLoadVersionBean(val androidVersion: String,
                               val downloadLink: String,
                               val iosVersion: String,
                               val updateContent: String, var content: String, var link: String, var version: String, var versionCode: Int) : Serializable
