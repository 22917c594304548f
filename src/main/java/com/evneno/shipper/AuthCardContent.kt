/*
 * Builds the identity-document card for registration. It shows a heading naming the document that
 * the chosen account type needs, a status line saying whether an image is picked, and a button
 * that opens the image picker. It reads the shared accountType and documentUri states and writes
 * neither, so it recomposes when they change. This function launches the picker but does not
 * handle what the picker returns.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AuthCardContent(
    language: AppLanguage,
    accountType: MutableState<String>,
    documentUri: MutableState<Uri?>,
    documentPicker: ManagedActivityResultLauncher<String, Uri?>,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the exact value "company" selects the business-license heading; every other account
        // type falls back to the identity card.
        Text(
            if (accountType.value == "company") tr(language, "营业执照", "Business license", "Лицензия компании")
            else tr(language, "身份证", "Identity card", "Удостоверение личности"),
            color = Dark,
            fontWeight = FontWeight.Bold,
        )
        // Reflects only whether a URI is held, not whether the image behind it is readable.
        Text(
            if (documentUri.value == null) tr(language, "未选择证件图片", "No document selected", "Документ не выбран")
            else tr(language, "证件图片已选择", "Document selected", "Документ выбран"),
            color = Muted,
            fontSize = 13.sp,
        )
        Button(
            onClick = { documentPicker.launch("image/*") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Dark),
        ) {
            UploadButtonContent(language, documentUri)
        }
    }
}
