/*
 * Switches the form to registration and clears any message left over from the previous mode.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class SwitchToRegisterAction(
    private val authMode: MutableState<String>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        authMode.value = "register"
        message.value = ""
    }
}
