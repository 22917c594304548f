/*
 * Lists the shipper's loads and wires every per-order action to the repository. All actions share
 * one result handler that writes the message line and, on success, calls refresh so the caller's
 * watches read the lists again. The photo and payment pickers are registered once for the whole
 * screen. For that reason, the order they act on is parked in state before a launch and read back
 * when the result arrives. Per-card input state lives inside each lazy item, remembered by the
 * order or its id.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The shipper's loads as order cards, each with its quotes, edit and delete, cargo photo, payment,
 * chat and rating. Every repository answer is shown in the message; a success reads the lists anew.
 */
@Composable
internal fun WaybillsScreen(
    language: AppLanguage,
    repository: LoadRepository,
    orders: List<LoadOrder>,
    quotes: List<ApprovedQuote>,
    messages: List<ChatMessage>,
    paymentAccount: PaymentAccount,
    refresh: () -> Unit,
) {
    val context = LocalContext.current
    val message = remember { mutableStateOf("") }
    // Every repository call below reports through this handler. A failure only sets the text, so
    // the lists stay as they were until a later success.
    val onResult: (Boolean, String) -> Unit = { ok, text -> message.value = text; if (ok) refresh() }
    // One handler for both photo choice cards: "camera" opens the camera, anything else the gallery.
    val photoOrder = remember { mutableStateOf<LoadOrder?>(null) }
    // TakePicture returns only whether a picture was saved, so the Uri to upload must be kept here
    // from before the launch.
    val cameraCargoUri = remember { mutableStateOf<Uri?>(null) }
    // Does nothing when no order was parked, so a result with no prior request is dropped.
    val uploadCargoPhoto: (Uri) -> Unit = { uri -> photoOrder.value?.let { repository.uploadCargoPhoto(it, uri, onResult) } }
    // Uploads only when the camera reports success and a Uri was prepared; a cancelled capture
    // sends nothing.
    val cargoPhotoCamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        cameraCargoUri.value?.takeIf { taken }?.let(uploadCargoPhoto)
    }
    // A cancelled gallery pick gives null and is ignored.
    val cargoPhotoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(uploadCargoPhoto) }
    // The order is parked before the launch because the launcher callbacks run later and receive
    // only the picture, not the card that asked.
    val onUploadCargoPhoto: (LoadOrder, String) -> Unit = { order, source ->
        photoOrder.value = order
        if (source == "camera") cargoPhotoCameraAction(context, cargoPhotoCamera, cameraCargoUri) else cargoPhotoPickerAction(cargoPhotoPicker)
    }
    // Payment proof follows the same pattern: the button sets this before launching, and the
    // result is sent only when both the Uri and the order are present.
    val paymentOrder = remember { mutableStateOf<LoadOrder?>(null) }
    val paymentProofPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val order = paymentOrder.value
        if (uri != null && order != null) repository.uploadShipperPaymentProof(order, uri, onResult)
    }
    if (message.value.isNotBlank()) Text(message.value, color = Dark, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp))
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The placeholder is an extra item that appears only when the list is empty.
        if (orders.isEmpty()) item { Text(tr(language, "暂无运单", "No waybills yet", "Накладных пока нет"), color = Muted) }
        // Items are keyed by id, so each item's remembered state follows its order when the watch
        // refills or reorders the list.
        items(orders, key = { it.id }) { order ->
            val showCargoPhotoChoices = remember(order.id) { mutableStateOf(false) }
            val showEditPhotoChoices = remember(order.id) { mutableStateOf(false) }
            val chatText = remember(order.id) { mutableStateOf("") }
            val editing = remember(order.id) { mutableStateOf(false) }
            // Remembered by the whole order instead, so any change to the order from the watch
            // resets unsaved edits to the stored values.
            val editRoute = remember(order) { mutableStateOf(order.route) }
            val editCargo = remember(order) { mutableStateOf(order.cargo) }
            val editPickup = remember(order) { mutableStateOf(order.pickup) }
            val editBudget = remember(order) { mutableStateOf(order.budget) }
            val rating = remember(order.id) { mutableStateOf("") }
            val review = remember(order.id) { mutableStateOf("") }
            // Joins the non-blank structured parts, and falls back to the route text before " -> "
            // when all are blank. For example, route "China, Kashgar -> Kazakhstan, Almaty" with
            // no parts gives "China, Kashgar".
            val origin = listOf(order.originCountry, order.originCity, order.originDetailAddress).filter { it.isNotBlank() }
                .joinToString(", ").ifBlank { order.route.substringBefore(" -> ") }
            // The empty default gives "" when the route has no arrow, whereas substringBefore
            // above would return the whole route in that case.
            val destination = listOf(order.destinationCountry, order.destinationCity, order.destinationDetailAddress).filter { it.isNotBlank() }
                .joinToString(", ").ifBlank { order.route.substringAfter(" -> ", "") }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    // Receives only this order's chat messages, and sends through the shared
                    // result handler.
                    OrderCardColumnContent(
                        language, order, origin, destination, onUploadCargoPhoto, showCargoPhotoChoices,
                        messages.filter { it.loadId == order.id },
                        { load, text -> repository.sendMessage(load, text, onResult) },
                        chatText, context,
                    )
                }
                // Quotes are offered only while the order is Bidding or CarrierSelected. Other
                // statuses hide them even if quotes for this load exist.
                if (order.status == "Bidding" || order.status == "CarrierSelected") {
                    quotes.filter { it.loadId == order.id }.forEach { quote ->
                        Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF5F2))) {
                            QuoteCardContent(quote, { load, chosen -> repository.selectQuote(load, chosen, onResult) }, order, language)
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Toggles the edit card, and the field values persist across toggles unless
                    // the order itself changes.
                    Button(onClick = { editing.value = !editing.value }, colors = ButtonDefaults.buttonColors(containerColor = Dark)) {
                        Text(tr(language, "修改", "Edit", "Изменить"))
                    }
                    // Delete calls the repository at once, and the result handler reports and
                    // refreshes.
                    Button(onClick = { repository.deleteLoad(order, onResult) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB42318))) {
                        Text(tr(language, "删除", "Delete", "Удалить"))
                    }
                }
                if (editing.value) {
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        // OrderCardEditContent returns a content lambda, which is invoked here
                        // with the Card's ColumnScope as receiver.
                        OrderCardEditContent(
                            language, editRoute, editCargo, editPickup, editBudget, onUploadCargoPhoto, showEditPhotoChoices, order,
                            { load, route, cargo, pickup, budget -> repository.updateLoad(load, route, cargo, pickup, budget, onResult) },
                            editing,
                        )(this)
                    }
                }
                // The payment account and the proof upload appear only once a carrier name is set
                // on the order.
                if (order.selectedCarrierName.isNotBlank()) {
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            DetailSectionTitle(tr(language, "平台收款账户", "Platform payment account", "Счет платформы для оплаты"))
                            DetailGrid(
                                listOf(
                                    "Kaspi" to paymentAccount.kaspiAccount,
                                    tr(language, "银行卡", "Bank card", "Банковская карта") to paymentAccount.bankCard,
                                    tr(language, "收款人", "Account name", "Получатель") to paymentAccount.accountName,
                                    "WhatsApp" to paymentAccount.whatsapp,
                                    tr(language, "说明", "Note", "Примечание") to paymentAccount.note,
                                ),
                            )
                            Button(
                                onClick = { paymentOrder.value = order; paymentProofPicker.launch("image/*") },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Green),
                            ) { Text(tr(language, "上传支付凭证", "Upload payment proof", "Загрузить подтверждение оплаты")) }
                        }
                    }
                }
                // Shown only for delivered orders whose shipperRating is still blank, so the card
                // disappears once a refreshed order carries a rating.
                if (order.status == "Delivered" && order.shipperRating.isBlank()) {
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The options run from 5 down to 1, and the choice is kept as a string
                            // and passed unchanged to rateCarrier.
                            SelectField(tr(language, "评分", "Rating", "Оценка"), rating.value, listOf("5", "4", "3", "2", "1")) { rating.value = it }
                            Field(tr(language, "评价", "Review", "Отзыв"), review.value) { review.value = it }
                            Button(
                                onClick = { repository.rateCarrier(order, rating.value, review.value, onResult) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Green),
                            ) { Text(tr(language, "提交评价", "Submit rating", "Отправить оценку")) }
                        }
                    }
                }
            }
        }
    }
}
