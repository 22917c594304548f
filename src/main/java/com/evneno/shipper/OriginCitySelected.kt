/*
 * Stores a chosen city in the shared origin-city state.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OriginCitySelected(private val originCityState: MutableState<String>) : (String) -> Unit {
    override fun invoke(city: String) {
        originCityState.value = city
    }
}
