/*
 * Wraps the shipper workflow instructions in a white Material 3 card with 12dp rounded corners,
 * used as a lazy list item.
 */
package com.evneno.shipper

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PostLoadScreenCardItem(private val language: AppLanguage) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) { PostLoadScreenCardContent(language)(this) }
    }
}
