/*
 * Acts as the save action of the edit form: it submits one order's four edit fields and then
 * closes the form.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

/**
 * Hands the four edited strings to onUpdateLoad, which reports the outcome, and closes the form.
 */
internal class SaveLoadEdits(
    private val onUpdateLoad: (LoadOrder, String, String, String, String) -> Unit,
    private val order: LoadOrder,
    private val editRoute: MutableState<String>,
    private val editCargo: MutableState<String>,
    private val editPickup: MutableState<String>,
    private val editBudget: MutableState<String>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onUpdateLoad(order, editRoute.value, editCargo.value, editPickup.value, editBudget.value)
        // The form closes right after the call without waiting for onUpdateLoad's outcome, so it
        // also hides after a failed save.
        editing.value = false
    }
}
