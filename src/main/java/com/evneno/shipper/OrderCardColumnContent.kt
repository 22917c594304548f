/*
 * Renders the body of a shipper's order card inside the caller's column as stacked sections: basic
 * details, driver location, chosen carrier and price, proof photos, and order chat. Every label
 * goes through tr, which is given Chinese, English and Russian text and the current language. The
 * caller owns two MutableState values, the open flag for the cargo photo source picker and the
 * draft chat text, and this code reads and writes them. The upload button and the chat input
 * appear only when their optional callback is non-null and the order status allows it.
 */
package com.evneno.shipper

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Being a ColumnScope extension, it must be called inside a caller's column. Origin and
 * destination arrive already resolved, and only a blank destination gets a "Not set" fallback;
 * origin is shown as given.
 */
@Composable
internal fun ColumnScope.OrderCardColumnContent(
    language: AppLanguage,
    order: LoadOrder,
    origin: String,
    destination: String,
    onUploadCargoPhoto: ((LoadOrder, String) -> Unit)?,
    showCargoPhotoChoices: MutableState<Boolean>,
    messages: List<ChatMessage>,
    onSendMessage: ((LoadOrder, String) -> Unit)?,
    chatText: MutableState<String>,
    context: Context,
) {
  // The 8dp spacing applies between every title, grid, button and preview below.
  Column(
      modifier = Modifier.padding(12.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    DetailSectionTitle(tr(language, "基础信息", "Basic information", "Основная информация"))
    // Pairs are label to value in display order. Status and driver status are turned into text by
    // statusText and driverStatus rather than shown raw.
    DetailGrid(
        listOf(
            tr(language, "订单编号", "Order ID", "Номер заказа") to order.id,
            tr(language, "创建时间", "Created time", "Время создания") to
                formatOrderCreatedTime(language, order.createdAtMs),
            tr(language, "启运地址", "Origin address", "Адрес отправления") to origin,
            tr(language, "目标地址", "Destination address", "Адрес назначения") to
                destination.ifBlank { tr(language, "未填写", "Not set", "Не указано") },
            tr(language, "货物描述", "Cargo", "Груз") to order.cargo,
            tr(language, "取货时间", "Pickup", "Забор") to order.pickup,
            tr(language, "订单状态", "Order status", "Статус заказа") to
                statusText(language, order.status),
            tr(language, "司机状态", "Driver status", "Статус водителя") to
                driverStatus(language, order),
        ))

        DetailSectionTitle(tr(language, "司机位置", "Driver location", "Местоположение водителя"))
        DetailGrid(
        listOf(
            tr(language, "位置说明", "Location", "Местоположение") to
                order.driverLocation.ifBlank { tr(language, "未更新", "Not updated", "Не обновлено") },
            tr(language, "GPS 坐标", "GPS coordinates", "GPS координаты") to
                if (order.driverLat.isNotBlank() && order.driverLng.isNotBlank()) {
                  "${order.driverLat}, ${order.driverLng}"
                } else {
                  // This fallback is used when either coordinate is blank. For example, lat "43.2"
                  // with a blank lng shows "None", not a half coordinate.
                  tr(language, "暂无", "None", "Нет")
                },
        ))
        // This uses the same both-non-blank test as the grid, so the map button appears only when
        // coordinates are shown. The URI repeats the pair as centre and query, for example
        // "geo:43.2,76.9?q=43.2,76.9", and is passed straight to startActivity.
        if (order.driverLat.isNotBlank() && order.driverLng.isNotBlank()) {
            Button(
                onClick = {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("geo:${order.driverLat},${order.driverLng}?q=${order.driverLat},${order.driverLng}"),
                        )
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Dark),
            ) { Text(tr(language, "在地图中打开", "Open in map", "Открыть на карте")) }
        } else if (order.status in listOf("CarrierSelected", "AwaitingPickup", "InTransit")) {
            // The warning appears only when GPS is missing and the order is in one of the three
            // active statuses. Any other status without GPS shows only the grid's "None".
            Text(
                tr(
                    language,
                    "暂未收到司机 GPS，请让司机端进入“我的运输任务”并允许定位。",
                    "No driver GPS yet. Ask the carrier to open My transport jobs and allow location.",
                    "GPS водителя еще нет. Попросите перевозчика открыть задания и разрешить геолокацию.",
                ),
                color = Color(0xFFB42318),
                fontWeight = FontWeight.Bold,
            )
        }
        // The whole carrier section is hidden while no carrier name is set. The final amount is
        // displayed as the stored string.
        if (order.selectedCarrierName.isNotBlank()) {
          DetailSectionTitle(tr(language, "承运商与价格", "Carrier and price", "Перевозчик и цена"))
          DetailGrid(
              listOf(
                  tr(language, "已选承运商", "Selected carrier", "Выбранный перевозчик") to
                      order.selectedCarrierName,
                  tr(language, "最终价格", "Selected price", "Выбранная цена") to
                      order.selectedFinalAmount,
              ))
        }
        DetailSectionTitle(tr(language, "凭证照片", "Proof photos", "Фото документов"))
        // The proof status summary comes before the individual image previews.
        ProofStatusRow(language = language, order = order)
        Base64ImagePreview(
            label = tr(language, "货物照片", "Cargo photo", "Фото груза"),
            imageBase64 = order.cargoPhotoImageBase64,
            emptyText = tr(language, "未上传货物照片", "No cargo photo uploaded", "Фото груза не загружено"),
            language = language,
        )
        // Uploading is offered only while the status is exactly "Bidding" and a callback exists.
        // The button label becomes "Re-upload" once a cargo photo string is present. Clicking
        // toggles the picker rather than uploading directly.
        if (onUploadCargoPhoto != null && order.status == "Bidding") {
          Button(
              onClick = { showCargoPhotoChoices.value = !showCargoPhotoChoices.value },
              modifier = Modifier.fillMaxWidth(),
              colors = ButtonDefaults.buttonColors(containerColor = Dark),
          ) { Text(if (order.cargoPhotoImageBase64.isBlank()) tr(language, "上传货物照片", "Upload cargo photo", "Загрузить фото груза") else tr(language, "重传货物照片", "Re-upload cargo photo", "Загрузить фото груза заново")) }
          if (showCargoPhotoChoices.value) {
            // Each choice passes the source key "gallery" or "camera" to the callback and then
            // closes the picker. Dismiss closes it without calling the callback.
            CargoPhotoChoiceCard(
                language = language,
                onPick = {
                  onUploadCargoPhoto(order, "gallery")
                  showCargoPhotoChoices.value = false
                },
                onTakePhoto = {
                  onUploadCargoPhoto(order, "camera")
                  showCargoPhotoChoices.value = false
                },
                onDismiss = { showCargoPhotoChoices.value = false },
            )
          }
        }
        // The payment, pickup and delivery previews are read-only here; nothing in this card
        // uploads them.
        Base64ImagePreview(
            label = tr(language, "我的支付凭证", "Your payment proof", "Ваше подтверждение оплаты"),
            imageBase64 = order.shipperPaymentProofImageBase64,
            emptyText = tr(language, "未上传支付凭证", "No payment proof uploaded", "Подтверждение оплаты не загружено"),
            language = language,
        )
        Base64ImagePreview(
            label = tr(language, "取货凭证", "Pickup proof", "Подтверждение забора"),
            imageBase64 = order.pickupProofImageBase64,
            emptyText = tr(language, "未上传取货凭证", "No pickup proof uploaded", "Подтверждение забора не загружено"),
            language = language,
        )
        Base64ImagePreview(
            label = tr(language, "送达凭证", "Delivery proof", "Подтверждение доставки"),
            imageBase64 = order.deliveryProofImageBase64,
            emptyText = tr(language, "未上传送达凭证", "No delivery proof uploaded", "Подтверждение доставки не загружено"),
            language = language,
        )
        DetailSectionTitle(tr(language, "订单对话", "Order chat", "Чат заказа"))
        if (messages.isEmpty()) {
          Text(tr(language, "暂无消息", "No messages yet", "Сообщений пока нет"), color = Muted, fontSize = 12.sp)
        } else {
          // Only the last six messages are shown, in list order; with seven messages the first is
          // dropped. Messages whose sender role is "shipper" are green and all other roles are
          // Dark.
          messages.takeLast(6).forEach { message ->
            Text(
                "${message.senderName}: ${message.text}",
                color = if (message.senderRole == "shipper") Green else Dark,
                fontSize = 12.sp,
            )
          }
        }
        // Chat input is gated by the same three statuses as the GPS warning. The change handler
        // and send action are built from chatText, so the draft lives in the caller's state and
        // persists across recompositions.
        if (onSendMessage != null && order.status in listOf("CarrierSelected", "AwaitingPickup", "InTransit")) {
          Field(tr(language, "输入消息", "Type message", "Введите сообщение"), chatText.value, onValueChange = OrderCardChatTextChange(chatText))
          Button(
              onClick = OrderCardSendMessage(onSendMessage, order, chatText),
              modifier = Modifier.fillMaxWidth(),
              colors = ButtonDefaults.buttonColors(containerColor = Green),
          ) { Text(tr(language, "发送", "Send", "Отправить")) }
        }
  }
}
