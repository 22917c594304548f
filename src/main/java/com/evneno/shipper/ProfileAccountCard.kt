/*
 * Shows the profile's account overview as a dark card with 14 dp rounded corners inside a lazy
 * list item. Every argument is handed on unchanged to ProfileAccountCardContent, which does all
 * the reading and layout.
 */
package com.evneno.shipper

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp

// Account overview list item of the profile screen.
@Composable
internal fun LazyItemScope.ProfileAccountCard(
    language: AppLanguage,
    repository: LoadRepository,
    onLogout: () -> Unit,
    waybills: List<LoadOrder>,
    ratingOrders: List<LoadOrder>,
    referralUsers: SnapshotStateList<ReferralUser>
) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Dark)
    ) {
        // Card's content lambda has a ColumnScope receiver, which this ColumnScope extension
        // function needs in order to be called.
        ProfileAccountCardContent(language, repository, onLogout, waybills, ratingOrders, referralUsers)
    }
}
