package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OpenCargoPhotoChoices(
    private val showCargoPhotoChoices: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Flips the flag from its current value, so two calls restore the original state.
        showCargoPhotoChoices.setShowCargoPhotoChoices(!showCargoPhotoChoices.readShowCargoPhotoChoices())
    }

    private fun MutableState<Boolean>.readShowCargoPhotoChoices(): Boolean = value

    private fun MutableState<Boolean>.setShowCargoPhotoChoices(value: Boolean) {
        this.value = value
    }
}
