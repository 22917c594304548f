/*
 * Renders the origin-country select field, offering every key of freightLocationOptions. A pick
 * updates both the country and city states through OriginCountrySelected, which keeps the city
 * valid for the new country.
 */
package com.evneno.shipper

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class OriginCountryField(
    private val language: AppLanguage,
    private val originCountryState: MutableState<String>,
    private val originCityState: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SelectField(
            tr(language, "国家", "Country", "Страна"),
            originCountryState.value,
            freightLocationOptions.keys.toList(),
            remember {
                OriginCountrySelected(
                    originCountryState = originCountryState,
                    originCityState = originCityState
                )
            }
        )
    }
}
