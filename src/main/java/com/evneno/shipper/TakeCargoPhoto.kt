/*
 * Serves as the camera entry of a cargo photo choice card: it closes the card and asks
 * onUploadCargoPhoto for the camera source for this order.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class TakeCargoPhoto(
    private val onUploadCargoPhoto: (LoadOrder, String) -> Unit,
    private val order: LoadOrder,
    private val showCargoPhotoChoices: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Hides the choices before the upload starts, so they stay closed even if
        // onUploadCargoPhoto throws.
        showCargoPhotoChoices.value = false
        onUploadCargoPhoto(order, "camera")
    }
}
