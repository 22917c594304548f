/*
 * Button content for one order's cargo photo action. It is written as a class so it can be passed
 * where a composable RowScope lambda is expected. The label is picked from the order's cargo photo
 * status and the app language.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PhotoButtonLabel(
    private val order: LoadOrder,
    private val language: AppLanguage,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the exact status "Uploaded" gets the change label; any other value, even another
        // casing, prompts an upload.
        val (englishLabel, russianLabel, chineseLabel) = if (order.cargoPhotoStatus == "Uploaded") {
            Triple("Change cargo photo", "Изменить фото груза", "更换货物照片")
        } else {
            Triple("Upload missing cargo photo", "Загрузить фото груза", "补传货物照片")
        }
        // tr gets Chinese first, then English, then Russian.
        Text(tr(language, chineseLabel, englishLabel, russianLabel))
    }
}
