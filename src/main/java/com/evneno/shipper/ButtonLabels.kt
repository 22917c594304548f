/*
 * Composable labels for Material buttons. Each is a single Text inside a RowScope, so it can be
 * passed as a button's content. Every string goes through tr, which takes the Chinese, English and
 * Russian texts in that order.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.UploadButtonContent(language: AppLanguage, documentUri: MutableState<Uri?>) {
    // The label depends on documentUri. When it is null, nothing has been picked yet, so the label
    // asks for an upload. Any Uri means a document is already chosen, so the label offers to pick
    // another one.
    Text(
        if (documentUri.value == null) tr(language, "上传证件图片", "Upload document image", "Загрузить документ")
        else tr(language, "重新选择证件图片", "Choose another image", "Выбрать другой документ"),
    )
}

@Composable
internal fun RowScope.SelectQuoteButtonLabel(language: AppLanguage) {
    Text(tr(language, "选择此报价", "Select this quote", "Выбрать это предложение"))
}

@Composable
internal fun RowScope.SaveButtonLabel(language: AppLanguage) {
    Text(tr(language, "保存修改", "Save changes", "Сохранить изменения"))
}

@Composable
internal fun RowScope.cargoPhotoCameraLabel(language: AppLanguage) {
    Text(tr(language, "拍照", "Take photo", "Сделать фото"))
}

@Composable
internal fun RowScope.cargoPhotoPickerLabel(language: AppLanguage) {
    Text(tr(language, "相册", "Gallery", "Галерея"))
}
