package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class RegisterResultHandler(
    private val isSubmitting: MutableState<Boolean>,
    private val message: MutableState<String>,
) : (Boolean, String) -> Unit {
    // The outcome is only reported through the message; the screen stays as it is either way.
    override fun invoke(succeeded: Boolean, result: String) {
        // Cleared on both outcomes, so the label stops showing "Submitting..." after a failure
        // too.
        isSubmitting.value = false
        message.value = result
    }
}
