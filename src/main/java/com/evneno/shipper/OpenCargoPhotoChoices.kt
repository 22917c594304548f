/*
 * A no-argument callback object over the shared visibility flag of the cargo photo choices, used
 * as the onClick of the button that shows them.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OpenCargoPhotoChoices(
    private val showCargoPhotoChoices: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Flips the flag from its current value, so two calls restore the original state.
        showCargoPhotoChoices.value = !showCargoPhotoChoices.value
    }
}
