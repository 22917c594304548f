/*
 * A no-argument callback object over the shared flag that shows the cargo photo choices, used as a
 * cancel or dismiss onClick.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class HideCargoPhotoChoices(
    private val showCargoPhotoChoices: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Closes the choices without uploading; calling it when already closed changes nothing.
     */
    override fun invoke() {
        showCargoPhotoChoices.value = false
    }
}
