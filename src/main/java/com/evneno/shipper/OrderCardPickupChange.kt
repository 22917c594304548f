/*
 * A (String) -> Unit handler for the pickup text field that writes every edit into the shared
 * editPickup state the field reads back.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

/**
 * Stores the pickup text exactly as typed, empty included, unchecked.
 */
internal class OrderCardPickupChange(
    private val editPickup: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editPickup.value = value
    }
}
