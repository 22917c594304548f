/*
 * A (String) -> Unit handler that writes each new value into personalNameState, replacing the
 * previous one.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class ProfilePersonalNameChanged(
    private val personalNameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        personalNameState.value = value
    }
}
