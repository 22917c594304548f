/*
 * Renders the post-load button label: the publishing text while the shared isPublishing flag is
 * true, and the post-cargo text otherwise.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PostLoadScreenButtonContent(
    private val language: AppLanguage,
    private val isPublishing: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // Reading isPublishing.value during composition makes this label recompose whenever the
        // flag flips.
        Text(
            if (isPublishing.value) {
                tr(language, "发布中...", "Publishing...", "Публикация...")
            } else {
                tr(language, "发布货物并等待物流报价", "Post cargo and wait for quotes", "Разместить груз и ждать ставки")
            },
        )
    }
}
