/*
 * The form for publishing a load. Every input is a remembered string: origin and destination
 * country, city and exact address, cargo details and dimensions. Cargo photo Uris are collected
 * from the camera and gallery launchers into a state list, with one cached preview bitmap per Uri.
 * Publishing is handed to PostLoadScreenItem together with all the states and an onPublished
 * callback. On success, that callback saves both exact addresses as common addresses and reloads
 * the dropdown list.
 */
package com.evneno.shipper

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun PostLoadScreen(language: AppLanguage, repository: LoadRepository, orders: SnapshotStateList<LoadOrder>) {
    val context = LocalContext.current
    // Each rememberText call creates its own state, which lasts only while this screen stays
    // composed.
    val originCountry = rememberText()
    val originCity = rememberText()
    val originDetailAddress = rememberText()
    val destinationCountry = rememberText()
    val destinationCity = rememberText()
    val destinationDetailAddress = rememberText()
    val cargo = rememberText()
    val weight = rememberText()
    val distanceKm = rememberText()
    val pickup = rememberText()
    val notes = rememberText()
    val lengthCm = rememberText()
    val widthCm = rememberText()
    val heightCm = rememberText()
    val pieces = rememberText()
    val packageType = rememberText()
    val message = rememberText()
    val isPublishing = remember { mutableStateOf(false) }
    // Loaded when first composed. Only a successful publish refreshes it.
    val commonAddresses = remember { mutableStateOf(repository.commonAddresses()) }
    val cargoPhotoUris = remember { mutableStateListOf<Uri>() }
    val cameraCargoUri = remember { mutableStateOf<Uri?>(null) }
    // TakePicture returns just a success flag, so the Uri stored in cameraCargoUri before launch
    // is the one added. A cancelled or failed shot adds nothing.
    val cargoPhotoCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        cameraCargoUri.value?.takeIf { taken }?.let(cargoPhotoUris::add)
    }
    // Cancelling the picker gives null and adds nothing. Picking the same image twice adds it
    // twice.
    val cargoPhotoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(cargoPhotoUris::add)
    }
    // key(uri) ties each remembered bitmap to its Uri. Removing a photo therefore does not shift
    // previews onto other photos, and each image is decoded only once. An unreadable image becomes
    // a null preview.
    val cargoPreviews = cargoPhotoUris.map { uri ->
        key(uri) {
            remember { runCatching { context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }.getOrNull() }
        }
    }
    // Rebuilt from the five text states on every recomposition, so it mirrors the fields' current
    // text.
    val dimensions = CargoDimensions(lengthCm.value, widthCm.value, heightCm.value, pieces.value, packageType.value)
    // The message text is ignored here, and nothing is saved on failure. Both addresses are added
    // before commonAddresses is reread, so the dropdown shows them right away.
    val onPublished: (Boolean, String) -> Unit = { ok, _ ->
        if (ok) {
            repository.addCommonAddress(originDetailAddress.value)
            repository.addCommonAddress(destinationDetailAddress.value)
            commonAddresses.value = repository.commonAddresses()
        }
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The item helpers are objects that are built first and then invoked with this
        // LazyItemScope.
        item { PostLoadScreenCardItem(language)(this) }
        // The origin and destination sections share one loop. Each Triple holds the country, city
        // and exact-address states, in that order.
        for ((title, location) in listOf(
            tr(language, "启运地", "Origin", "Отправление") to Triple(originCountry, originCity, originDetailAddress),
            tr(language, "目的地", "Destination", "Назначение") to Triple(destinationCountry, destinationCity, destinationDetailAddress),
        )) {
            item { Text(title, color = Dark, fontWeight = FontWeight.Bold) }
            item { OriginCountryField(language, location.first, location.second)(this) }
            item { OriginCityField(language, location.second, location.first)(this) }
            item {
                Field(tr(language, "详细地址", "Exact address", "Точный адрес"), location.third.value, OriginDetailAddressChanged(location.third))
                if (commonAddresses.value.isNotEmpty()) {
                    // Picking a common address goes through the same handler as typing, so it
                    // replaces that section's exact address. The select passes a blank value and
                    // so shows only its label.
                    SelectField(tr(language, "常用地址", "Common addresses", "Частые адреса"), "", commonAddresses.value, OriginDetailAddressChanged(location.third))
                }
            }
        }
        // These fields store raw text. Nothing in this function parses weight, distance or
        // dimensions.
        item {
            PostLoadField(tr(language, "货物名称", "Cargo", "Груз"), cargo)
            PostLoadField(tr(language, "重量（公斤）", "Weight (kg)", "Вес (кг)"), weight)
            PostLoadField(tr(language, "距离（公里）", "Distance (km)", "Расстояние (км)"), distanceKm)
            PostLoadField(tr(language, "取货时间", "Pickup", "Забор"), pickup)
            PostLoadField(tr(language, "备注", "Notes", "Примечания"), notes)
        }
        item {
            PostLoadField(tr(language, "长（厘米）", "Length (cm)", "Длина (см)"), lengthCm)
            PostLoadField(tr(language, "宽（厘米）", "Width (cm)", "Ширина (см)"), widthCm)
            PostLoadField(tr(language, "高（厘米）", "Height (cm)", "Высота (см)"), heightCm)
            PostLoadField(tr(language, "件数", "Pieces", "Места"), pieces)
            PostLoadField(tr(language, "包装类型", "Package type", "Тип упаковки"), packageType)
        }
        item {
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                // The card gets the photo list, the previews decoded above and both launchers.
                // cameraCargoUri is passed so the camera action can set the target Uri before
                // launching.
                CargoPhotoCard(language, cargoPhotoUris, cargoPreviews, message, context, cargoPhotoCamera, cameraCargoUri, cargoPhotoPicker).Content()
            }
        }
        item {
            // with() makes the item object the receiver, so its Content composable runs inside
            // this lazy item.
            with(
                PostLoadScreenItem(
                    isPublishing, language, dimensions, repository, cargoPhotoUris, orders,
                    originCountry, originCity, originDetailAddress, destinationCountry, destinationCity, destinationDetailAddress,
                    cargo, message, weight, distanceKm, pickup, notes, onPublished,
                ),
            ) { Content() }
        }
        // Both the photo card and the publish item write to this one message state, which is shown
        // at the bottom of the list.
        item { if (message.value.isNotBlank()) Text(message.value, color = Dark) }
    }
}

@Composable
private fun rememberText(): MutableState<String> = remember { mutableStateOf("") }

@Composable
private fun PostLoadField(label: String, state: MutableState<String>) {
    Field(label, state.value) { state.value = it }
}
