/*
 * A (String) -> Unit handler that stores each value it receives in companyNameState.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class ProfileCompanyNameChanged(
    private val companyNameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        companyNameState.value = value
    }
}
