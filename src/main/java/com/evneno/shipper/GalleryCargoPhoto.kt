/*
 * A no-argument callback object that binds one order and the shared visibility flag, so a button's
 * onClick can start a gallery upload for that order.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class GalleryCargoPhoto(
    private val onUploadCargoPhoto: (LoadOrder, String) -> Unit,
    private val order: LoadOrder,
    private val showCargoPhotoChoices: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closes the choices first, then requests the upload with source "gallery".
        showCargoPhotoChoices.value = false
        onUploadCargoPhoto(order, "gallery")
    }
}
