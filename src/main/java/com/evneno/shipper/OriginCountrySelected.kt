package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OriginCountrySelected(
    private val originCountryState: MutableState<String>,
    private val originCityState: MutableState<String>
) : (String) -> Unit {
    /**
     * A country missing from freightLocationOptions, or one with no cities, leaves the city as an
     * empty string rather than null.
     */
    override fun invoke(country: String) {
        originCountryState.value = country
        // Reset the city to the first one listed for the newly chosen country.
        originCityState.value = freightLocationOptions[country].orEmpty().firstOrNull().orEmpty()
    }
}
