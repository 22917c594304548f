/*
 * Writes each edited detail-address value straight into the shared state, without trimming or
 * validation.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OriginDetailAddressChanged(
    private val originDetailAddressState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        originDetailAddressState.value = value
    }
}
