/*
 * Actions behind the cargo photo buttons: removing a photo from the shared SnapshotStateList, and
 * starting the camera or gallery launcher whose result callbacks add to that list. The camera path
 * stores its target Uri before launching, because TakePicture reports only whether the shot
 * succeeded.
 */
package com.evneno.shipper

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.FileProvider
import java.io.File

/** Removes the photo at index, if it is still there, and says so. */
internal fun cargoPhotoRemoveAction(
    index: Int,
    cargoPhotoUris: SnapshotStateList<Uri>,
    language: AppLanguage,
    message: MutableState<String>,
): () -> Unit = {
    if (index in cargoPhotoUris.indices) {
        // The bounds check stops an index captured before earlier removals from removing the wrong
        // photo. Out of range, nothing is removed and the message is left unchanged.
        cargoPhotoUris.removeAt(index)
        message.value = tr(language, "已移除货物照片", "Cargo photo removed", "Фото груза удалено")
    }
}

/** Opens the camera on a new file in the app's cache, shared through the FileProvider; cameraCargoUri keeps where it goes. */
internal fun cargoPhotoCameraAction(
    context: Context,
    cargoPhotoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraCargoUri: MutableState<Uri?>,
) {
    // The millisecond timestamp gives each shot its own file name in the cache directory, so
    // successive photos do not share a Uri.
    val file = File(context.cacheDir, "cargo-${System.currentTimeMillis()}.jpg")
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    cameraCargoUri.value = uri
    cargoPhotoCamera.launch(uri)
}

internal fun cargoPhotoPickerAction(cargoPhotoPicker: ManagedActivityResultLauncher<String, Uri?>) {
    // The MIME filter limits GetContent to images. The launcher's callback gets the chosen Uri, or
    // null if the user cancels.
    cargoPhotoPicker.launch("image/*")
}
