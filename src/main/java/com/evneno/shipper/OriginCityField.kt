/*
 * Renders the origin-city select field as a lazy list item. It offers only the cities that
 * freightLocationOptions lists under the current origin country, and it stores a pick through
 * OriginCitySelected.
 */
package com.evneno.shipper

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class OriginCityField(
    private val language: AppLanguage,
    private val originCityState: MutableState<String>,
    private val originCountryState: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SelectField(
            tr(language, "城市", "City", "Город"),
            originCityState.value,
            freightLocationOptions[originCountryState.value].orEmpty(),
            remember { OriginCitySelected(originCityState) }
        )
    }
}
