/*
 * A (String) -> Unit handler that overwrites identityNumberState with every value passed in.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class ProfileIdentityNumberChanged(
    private val identityNumberState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        identityNumberState.value = value
    }
}
