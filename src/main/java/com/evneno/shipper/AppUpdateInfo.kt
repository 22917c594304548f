/*
 * Holds update details; every field has a default, so it can be built with no arguments.
 */
package com.evneno.shipper

data class AppUpdateInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val downloadUrl: String = "",
    val forceUpdate: Boolean = false,
    val releaseNotes: String = ""
)
