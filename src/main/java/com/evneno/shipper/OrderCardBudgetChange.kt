/*
 * A (String) -> Unit handler that writes each edit of the budget field into the caller's
 * editBudget state, which the field then displays.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

/**
 * Budget stays raw text; nothing here parses or checks it.
 */
internal class OrderCardBudgetChange(
    private val editBudget: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editBudget.value = value
    }
}
