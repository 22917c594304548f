/*
 * Renders the cargo photo section of a form: a status line, a preview row with a remove button for
 * each decoded bitmap, and buttons to add photos from the camera or the gallery. The card reads
 * the caller's URI list and preview list but never edits either one itself. Removal goes through
 * cargoPhotoRemoveAction together with the shared message state. New photos come through the two
 * activity-result launchers the caller passes in. Because cargoPhotoUris is a SnapshotStateList,
 * any change to it makes this card recompose.
 */
package com.evneno.shipper

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds only references supplied by the caller and creates no state of its own, so the photo list,
 * the previews and the message outlive any single composition of this card.
 */
internal class CargoPhotoCard(
    private val language: AppLanguage,
    private val cargoPhotoUris: SnapshotStateList<Uri>,
    private val cargoPreviews: List<Bitmap?>,
    private val message: MutableState<String>,
    private val context: Context,
    private val cargoPhotoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraCargoUri: MutableState<Uri?>,
    private val cargoPhotoPicker: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    fun Content() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = tr(language, "货物照片", "Cargo photo", "Фото груза"),
                color = Dark,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = when {
                    // The cases are checked in order: an empty URI list wins first, then all
                    // previews decoded, otherwise at least one failed. If previews is empty while
                    // URIs exist, all() on an empty list is true, so the success text shows.
                    cargoPhotoUris.isEmpty() -> tr(
                        language,
                        "未选择货物照片",
                        "No cargo photo selected",
                        "Фото груза не выбрано",
                    )
                    cargoPreviews.all { it != null } -> tr(
                        language,
                        "货物照片已识别，发布后上传并等待审核。点击 + 可继续上传。",
                        "Cargo photos recognized. They will upload and wait for review after publishing. Tap + to add more.",
                        "Фото груза распознаны, после публикации будут загружены на проверку. Нажмите +, чтобы добавить еще.",
                    )
                    else -> tr(
                        language,
                        "货物照片识别失败，请重新上传。",
                        "Cargo photo could not be read. Please upload again.",
                        "Фото груза не распознано. Загрузите снова.",
                    )
                },
                color = if (cargoPhotoUris.isNotEmpty() && cargoPreviews.any { it == null }) {
                    // This condition is true exactly when the else branch above is taken, so the
                    // failure text is the only one drawn in red. For example, URIs [a, b] with
                    // previews [bmp, null] gives the failure message in red.
                    Color(0xFFB42318)
                } else {
                    Muted
                },
            )
            // Null previews are skipped, so index is the position in cargoPreviews and not a count
            // of the rows shown. If the second photo fails, the card shows Photo 1 and Photo 3.
            cargoPreviews.forEachIndexed { index, bitmap ->
                bitmap?.let {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Image(
                            bitmap = it.asImageBitmap(),
                            contentDescription = tr(language, "货物照片预览", "Cargo photo preview", "Предпросмотр фото груза"),
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .weight(1f)
                                .height(130.dp)
                                .clip(RoundedCornerShape(10.dp)),
                        )
                        Button(
                            onClick = remember(index, language) {
                                cargoPhotoRemoveAction(index, cargoPhotoUris, language, message)
                            },
                            modifier = Modifier.size(48.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB42318)),
                            contentPadding = ButtonDefaults.ContentPadding,
                        ) {
                            Text("×")
                        }
                    }
                    // Numbering is one-based for display, so index 0 is labelled Photo 1.
                    Text(
                        text = "${tr(language, "照片", "Photo", "Фото")} ${index + 1}",
                        color = Muted,
                        fontSize = 12.sp,
                    )
                }
            }
            Text(
                text = when {
                    // The heading switches to the add-more wording as soon as any URI exists,
                    // whether or not its preview decoded.
                    cargoPhotoUris.isEmpty() -> tr(language, "+ 上传货物照片", "+ Upload cargo photo", "+ Загрузить фото груза")
                    else -> tr(language, "+ 继续上传货物照片", "+ Add more cargo photos", "+ Добавить еще фото")
                },
                color = Dark,
                fontWeight = FontWeight.Bold,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only the camera path receives context and cameraCargoUri in addition to its
                // launcher. The gallery button needs nothing but the picker launcher.
                Button(
                    onClick = { cargoPhotoCameraAction(context, cargoPhotoCamera, cameraCargoUri) },
                    modifier = Modifier.weight(1f).height(52.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Green),
                ) {
                    cargoPhotoCameraLabel(language)
                }
                Button(
                    onClick = { cargoPhotoPickerAction(cargoPhotoPicker) },
                    modifier = Modifier.weight(1f).height(52.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Dark),
                ) {
                    cargoPhotoPickerLabel(language)
                }
            }
        }
    }
}
