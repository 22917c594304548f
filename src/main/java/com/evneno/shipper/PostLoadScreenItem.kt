/*
 * Builds the full-width green publish button inside a lazy list item. Its click is wired to a
 * PostLoadScreenPublishAction and its label to PostLoadScreenButtonContent. The form's state
 * holders and the order and photo lists are passed through unchanged, so the action reads and
 * writes the same state the form shows. All three classes share isPublishing: the action sets it,
 * and the button and its label read it.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

internal class PostLoadScreenItem(
    private val isPublishing: MutableState<Boolean>,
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
    private val weight: MutableState<String>,
    private val distanceKm: MutableState<String>,
    private val pickup: MutableState<String>,
    private val notes: MutableState<String>,
    private val onPublished: (Boolean, String) -> Unit,
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Disabling the button while isPublishing is true blocks a second publish until the flag
        // is cleared. Each recomposition builds a fresh action object, but that object reads the
        // field values only when clicked.
        Button(
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Green),
            enabled = !isPublishing.value,
            onClick = PostLoadScreenPublishAction(
                language,
                dimensions,
                repository,
                cargoPhotoUris,
                orders,
                originCountry,
                originCity,
                originDetailAddress,
                destinationCountry,
                destinationCity,
                destinationDetailAddress,
                cargo,
                message,
                isPublishing,
                weight,
                distanceKm,
                pickup,
                notes,
                onPublished,
            ),
        ) {
            // Content is a member extension on RowScope, so with() supplies the class instance as
            // one receiver and the button's row supplies the RowScope receiver.
            with(PostLoadScreenButtonContent(language, isPublishing)) {
                Content()
            }
        }
    }
}
