/*
 * A (String) -> Unit handler for the route text field that writes every edit into the shared
 * editRoute state the field reads back.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

/**
 * Stores the route text exactly as typed; updateLoad checks it on save.
 */
internal class OrderCardRouteChange(
    private val editRoute: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editRoute.value = value
    }
}
