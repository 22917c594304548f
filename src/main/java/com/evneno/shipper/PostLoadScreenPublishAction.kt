/*
 * Validates the post-load form, builds a LoadOrder from its state, puts that order at the head of
 * the shared order list and hands it to the repository. Implementing () -> Unit lets an instance
 * serve directly as a button's onClick. The form fields are read only when invoke runs. The result
 * is handed to a PublishCallback, which receives the photo list, language, onPublished,
 * isPublishing and message.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PostLoadScreenPublishAction(
    private val language: AppLanguage,
    private val dimensions: CargoDimensions,
    private val repository: LoadRepository,
    private val cargoPhotoUris: SnapshotStateList<Uri>,
    private val orders: MutableList<LoadOrder>,
    private val originCountry: MutableState<String>,
    private val originCity: MutableState<String>,
    private val originDetailAddress: MutableState<String>,
    private val destinationCountry: MutableState<String>,
    private val destinationCity: MutableState<String>,
    private val destinationDetailAddress: MutableState<String>,
    private val cargo: MutableState<String>,
    private val message: MutableState<String>,
    private val isPublishing: MutableState<Boolean>,
    private val weight: MutableState<String>,
    private val distanceKm: MutableState<String>,
    private val pickup: MutableState<String>,
    private val notes: MutableState<String>,
    private val onPublished: (Boolean, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Only the countries, cities, detail addresses and cargo name are required. Weight,
        // distance, pickup, notes and photos may be blank or empty.
        if (
            originCountry.value.isBlank() ||
            originCity.value.isBlank() ||
            originDetailAddress.value.isBlank() ||
            destinationCountry.value.isBlank() ||
            destinationCity.value.isBlank() ||
            destinationDetailAddress.value.isBlank() ||
            cargo.value.isBlank()
        ) {
            message.value = tr(
                language,
                "请填写起点和终点的国家、城市、详细地址及货物名称",
                "Fill countries, cities, exact addresses and cargo",
                "Заполните страны, города, точные адреса и груз",
            )
            // Returning here leaves isPublishing untouched, so the button stays enabled for
            // another attempt.
            return
        }
        isPublishing.value = true
        // For example, cargo "Steel", weight "20" and distance "800" give a cargo text starting
        // "Steel · 20 kg · 800 km · " followed by dimensions.summary(). The id is "local-" plus
        // the current epoch milliseconds, and the status depends on isCloudEnabled.
        val order = LoadOrder(
            id = "local-${System.currentTimeMillis()}",
            route = "${canonicalLocation(originCountry.value)}, ${canonicalLocation(originCity.value)} -> ${canonicalLocation(destinationCountry.value)}, ${canonicalLocation(destinationCity.value)}",
            cargo = "${cargo.value} · ${weight.value} kg · ${distanceKm.value} km · ${dimensions.summary()}",
            pickup = pickup.value,
            budget = "",
            notes = notes.value.ifBlank { tr(language, "无备注", "No notes", "Без примечаний") },
            status = if (repository.isCloudEnabled()) "Bidding" else "Local draft",
            bids = 0,
            originCountry = canonicalLocation(originCountry.value),
            originCity = canonicalLocation(originCity.value),
            originDetailAddress = originDetailAddress.value,
            destinationCountry = canonicalLocation(destinationCountry.value),
            destinationCity = canonicalLocation(destinationCity.value),
            destinationDetailAddress = destinationDetailAddress.value,
            cargoPhotoStatus = if (cargoPhotoUris.isEmpty()) "Not uploaded" else "Uploading",
        )
        // Entries matched by a SameOrderPredicate built from the new order are removed first. The
        // new order then goes in at index 0, so the newest order is listed first.
        orders.removeAll(SameOrderPredicate(order))
        orders.add(0, order)
        message.value = if (repository.isCloudEnabled()) {
            tr(language, "正在发布到云端...", "Publishing to Firebase...", "Публикация в облако...")
        } else {
            tr(language, "正在保存本地草稿...", "Saving local draft...", "Сохранение локального черновика...")
        }
        // Only the first photo URI is passed, or null when no photo was picked.
        repository.publishLoad(order, dimensions, cargoPhotoUris.firstOrNull(), PublishCallback(cargoPhotoUris, language, onPublished, isPublishing, message))
    }
}
