/*
 * Reports a sign-in outcome: the returned message is always shown, and onSignedIn runs only on
 * success.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class SignInResultHandler(
    private val onSignedIn: () -> Unit,
    private val message: MutableState<String>,
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, result: String) {
        message.value = result
        if (ok) {
            onSignedIn()
        }
    }
}
