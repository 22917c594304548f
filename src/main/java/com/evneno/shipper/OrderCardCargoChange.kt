/*
 * A (String) -> Unit handler for the cargo text field that writes every edit into the shared
 * editCargo state the field reads back.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

/**
 * Stores the cargo text exactly as typed; updateLoad checks it on save.
 */
internal class OrderCardCargoChange(
    private val editCargo: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editCargo.value = value
    }
}
