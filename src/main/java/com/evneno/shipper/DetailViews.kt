/*
 * Read-only building blocks for order details and the account card. They render section titles,
 * label/value grids, the four proof statuses, an image decoded from a Base64 string, small
 * counters, and the card offering camera, gallery or cancel for a cargo photo. None of them keeps
 * state beyond a cached bitmap. All actions go back to the caller through the callbacks passed in.
 */
package com.evneno.shipper

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun DetailSectionTitle(text: String) {
    Text(text, color = Dark, fontWeight = FontWeight.Bold, fontSize = 15.sp)
}

/** One row a pair: the label on the left, its value on the right. */
@Composable
internal fun DetailGrid(rows: List<Pair<String, String>>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        rows.forEach { (label, value) ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Weights 0.4 and 0.6 split the width left after spacing. Labels keep a fixed
                // share, and long values wrap inside their own column instead of pushing the label
                // aside.
                Text(label, color = Muted, fontSize = 12.sp, modifier = Modifier.weight(0.4f))
                Text(value, color = Dark, fontSize = 13.sp, modifier = Modifier.weight(0.6f))
            }
        }
    }
}

@Composable
internal fun ProofStatusRow(language: AppLanguage, order: LoadOrder) {
    // The four status strings are shown exactly as stored on the order. Only the labels beside
    // them are translated.
    DetailGrid(
        listOf(
            tr(language, "货物照片", "Cargo photo", "Фото груза") to order.cargoPhotoStatus,
            tr(language, "支付凭证", "Payment proof", "Подтверждение оплаты") to order.shipperPaymentProofStatus,
            tr(language, "取货凭证", "Pickup proof", "Подтверждение забора") to order.pickupProofStatus,
            tr(language, "送达凭证", "Delivery proof", "Подтверждение доставки") to order.deliveryProofStatus,
        ),
    )
}

@Composable
internal fun Base64ImagePreview(label: String, imageBase64: String, emptyText: String, language: AppLanguage) {
    // Keyed on the string, so decoding runs once per distinct image rather than on every
    // recomposition. runCatching turns malformed Base64 into null. decodeByteArray returns null
    // for bytes that are not an image.
    val bitmap = remember(imageBase64) {
        runCatching {
            val bytes = Base64.decode(imageBase64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }
    Text(label, color = Muted, fontSize = 12.sp)
    // Blankness is checked before the bitmap, so an empty value shows emptyText rather than the
    // red error line.
    when {
        imageBase64.isBlank() -> Text(emptyText, color = Muted, fontSize = 12.sp)
        // A failed decode shows a red notice. A good bitmap is cropped to full width and a fixed
        // 140 dp height, trimming its edges instead of letterboxing.
        bitmap == null -> Text(tr(language, "图片无法显示", "Image cannot be shown", "Изображение не отображается"), color = Color(0xFFB42318), fontSize = 12.sp)
        else -> Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = label,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(10.dp)),
        )
    }
}

/** A counter on the dark account card. */
@Composable
internal fun MiniStat(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(value, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = Color(0xFFCFE6DD), fontSize = 12.sp)
    }
}

/** The two photo sources and a way to close the choices. */
@Composable
internal fun CargoPhotoChoiceCard(language: AppLanguage, onTakePhoto: () -> Unit, onPick: () -> Unit, onDismiss: () -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF5F2))) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each button passes its click straight to the caller's callback. The card never hides
            // itself, so onTakePhoto and onPick must clear the visibility flag if the choices
            // should close.
            Button(onClick = onTakePhoto, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Green)) {
                cargoPhotoCameraLabel(language)
            }
            Button(onClick = onPick, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Dark)) {
                Text(tr(language, "从相册选择", "Choose from gallery", "Выбрать из галереи"))
            }
            Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Muted)) {
                Text(tr(language, "取消", "Cancel", "Отмена"))
            }
        }
    }
}
