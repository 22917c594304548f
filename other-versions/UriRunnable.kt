/*
 * Defers URI handling: run forwards the request code, uri, path, callback and label to
 * LoadRepository.runUri.
 */
package com.evneno.shipper

import android.net.Uri

internal class UriRunnable(
    private val requestCode: Int,
    private val uri: Uri,
    private val path: String,
    private val onResult: (Boolean, String) -> Unit,
    private val label: String,
) : Runnable {
    override fun run() = LoadRepository.runUri(
        requestCode,
        uri,
        path,
        onResult,
        label,
    )
}
