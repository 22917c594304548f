/*
 * Lays out the body of the shipper workflow card: a bold title and a one-paragraph summary of the
 * shipping steps, both chosen for the current language through tr. PostLoadScreenCardItem builds
 * this block inside a Card and calls it with the card's column scope.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content block for the shipper workflow card. A Card's content has a ColumnScope receiver, which
 * the card hands to this block when it calls it.
 */
internal class PostLoadScreenCardContent(
    private val language: AppLanguage
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The inner Column adds 16dp padding and an 8dp gap between the title and the steps text.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                tr(language, "货主端使用说明", "Shipper app workflow", "Инструкция для грузоотправителя"),
                color = Dark,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // The steps are one dash-joined string, not separate rows, so changing a step means
            // editing all three language variants together.
            Text(
                tr(
                    language,
                    "发布货物 - 等待审核 - 物流报价 - 货主接受报价 - 支付运费到平台 - 物流车上门取货 - 上传取货凭证 - 物流车运输中/货主关注物流动态 - 物流车到达 - 卸货 - 货主评价物流",
                    "Post cargo - Wait for review - Carrier quotes - Accept a quote - Pay freight to platform - Carrier pickup - Upload pickup proof - In transit / track logistics - Carrier arrives - Unload - Rate carrier service",
                    "Разместить груз - Ожидать проверку - Ставки логистов - Принять ставку - Оплатить перевозку платформе - Машина забирает груз - Загрузить подтверждение забора - В пути / отслеживание - Машина прибыла - Разгрузка - Оценить логиста"
                ),
                color = Muted,
                lineHeight = 20.sp
            )
        }
    }
}
