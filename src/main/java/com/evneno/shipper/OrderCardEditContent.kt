/*
 * Draws the edit form for a load order: four text fields, optional cargo photo controls and a save
 * button. Every field reads from and writes to a state held by the caller, so the typed values
 * persist across recomposition and reach the save handler together. The photo controls depend on a
 * boolean state that the open, take, pick and dismiss handlers all receive.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OrderCardEditContent(
    private val language: AppLanguage,
    private val editRoute: MutableState<String>,
    private val editCargo: MutableState<String>,
    private val editPickup: MutableState<String>,
    private val editBudget: MutableState<String>,
    private val onUploadCargoPhoto: ((LoadOrder, String) -> Unit)?,
    private val showCargoPhotoChoices: MutableState<Boolean>,
    private val order: LoadOrder,
    private val onUpdateLoad: (LoadOrder, String, String, String, String) -> Unit,
    private val editing: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr(language, "订单未选择承运商前可以修改", "You can edit this load before selecting a carrier", "Заявку можно изменить до выбора перевозчика"), color = Muted, fontSize = 12.sp)
            // Each field shows its state's current value and gets a small callback object bound to
            // that same state, so typing updates it and triggers recomposition.
            Field(
                label = tr(language, "路线", "Route", "Маршрут"),
                value = editRoute.value,
                onValueChange = OrderCardRouteChange(editRoute),
            )
            Field(
                label = tr(language, "货物", "Cargo", "Груз"),
                value = editCargo.value,
                onValueChange = OrderCardCargoChange(editCargo),
            )
            Field(
                label = tr(language, "取货时间", "Pickup", "Забор"),
                value = editPickup.value,
                onValueChange = OrderCardPickupChange(editPickup),
            )
            Field(
                label = tr(language, "预算", "Budget", "Бюджет"),
                value = editBudget.value,
                onValueChange = OrderCardBudgetChange(editBudget),
            )
            // The null check also lets Kotlin smart-cast this private val, so onUploadCargoPhoto
            // passes as non-null to TakeCargoPhoto and GalleryCargoPhoto below.
            if (onUploadCargoPhoto != null) {
                Button(
                    onClick = OpenCargoPhotoChoices(showCargoPhotoChoices),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Dark),
                ) { PhotoButtonLabel(order = order, language = language)(this) }
                // Reading showCargoPhotoChoices.value here makes this block recompose when the
                // flag flips, so the choice card appears or disappears with no other wiring.
                if (showCargoPhotoChoices.value) {
                    CargoPhotoChoiceCard(
                        language = language,
                        onTakePhoto = TakeCargoPhoto(onUploadCargoPhoto, order, showCargoPhotoChoices),
                        onPick = GalleryCargoPhoto(onUploadCargoPhoto, order, showCargoPhotoChoices),
                        onDismiss = HideCargoPhotoChoices(showCargoPhotoChoices),
                    )
                }
            }
            // Save passes the state holders themselves, not their current strings, so
            // SaveLoadEdits can read whatever was typed by the time of the click; the editing
            // state goes along too.
            Button(
                onClick = SaveLoadEdits(onUpdateLoad, order, editRoute, editCargo, editPickup, editBudget, editing),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Green),
            ) { SaveButtonLabel(language) }
        }
    }
}
