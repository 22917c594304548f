/*
 * Ends a publish request. It always clears the busy flag, and only a success empties the picked
 * photos and prefixes the message with the translated word. Then it forwards the unchanged pair to
 * the listener.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Ends publishing and shows the result: a published load clears the picked photos, a failure shows
 * the repository's text. The result is then handed on to onPublished.
 */
internal class PublishCallback(
    private val cargoPhotoUris: SnapshotStateList<Uri>,
    private val language: AppLanguage,
    private val onPublished: (Boolean, String) -> Unit,
    private val isPublishing: MutableState<Boolean>,
    private val message: MutableState<String>,
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, result: String) {
        // Cleared on both outcomes, so the form is usable again after a failure too.
        isPublishing.value = false
        if (ok) cargoPhotoUris.clear()
        message.value = if (ok) "${tr(language, "发布成功", "Published", "Опубликовано")}: $result" else result
        onPublished(ok, result)
    }
}
