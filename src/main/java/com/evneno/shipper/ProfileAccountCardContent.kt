/*
 * Lays out the inside of the account overview card as one padded column: a title, the current user
 * id, a line for the repository's cloud or local mode, three equal-width counters and a full-width
 * logout button. Each label is built from the given language together with three literal variants.
 * referralUsers is a snapshot list, so reading its size here makes this body recompose when
 * entries are added or removed. The two plain lists only show new counts when the caller
 * recomposes with new lists.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Body of the account overview card: title, account id, backend mode, counters and logout button.
@Composable
internal fun ColumnScope.ProfileAccountCardContent(
    language: AppLanguage,
    repository: LoadRepository,
    onLogout: () -> Unit,
    waybills: List<LoadOrder>,
    ratingOrders: List<LoadOrder>,
    referralUsers: SnapshotStateList<ReferralUser>
) {
    // A nested Column inside the card's scope supplies the 18 dp inner padding and the 12 dp gap
    // between each pair of rows.
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            tr(
                language,
                "\u8d26\u53f7\u6982\u89c8",
                "Account overview",
                "\u041e\u0431\u0437\u043e\u0440 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430"
            ),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        // The id is read from the repository on every recomposition and appended after the label
        // and a colon.
        Text(
            tr(language, "\u8d26\u53f7ID", "Account ID", "ID \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430") +
                ": " + repository.currentUserId(),
            color = Color(0xFFCFE6DD),
            fontSize = 12.sp
        )
        // The isCloudEnabled result alone decides which of the two status texts appears, and it is
        // asked again on each recomposition.
        Text(
            if (repository.isCloudEnabled()) {
                tr(
                    language,
                    "\u4e91\u7aef\u540e\u53f0\u5df2\u8fde\u63a5",
                    "Cloud backend connected",
                    "\u041e\u0431\u043b\u0430\u0447\u043d\u044b\u0439 \u0441\u0435\u0440\u0432\u0435\u0440 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d"
                )
            } else {
                tr(
                    language,
                    "\u672c\u5730\u6f14\u793a\u6a21\u5f0f",
                    "Local demo mode",
                    "\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c"
                )
            },
            color = Color(0xFF9FE6C3),
            fontWeight = FontWeight.Bold
        )
        // Each counter takes weight 1f in a full-width row, so the three split the width left
        // after two 8 dp gaps equally; on a 300 dp wide row each gets about 94.7 dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each count is simply the collection's size as text, so an empty list shows 0 rather
            // than hiding the counter.
            MiniStat(
                tr(language, "\u8fd0\u5355", "Waybills", "\u041d\u0430\u043a\u043b\u0430\u0434\u043d\u044b\u0435"),
                waybills.size.toString(),
                Modifier.weight(1f)
            )
            MiniStat(
                tr(language, "\u5f85\u8bc4\u4ef7", "To rate", "\u041e\u0446\u0435\u043d\u0438\u0442\u044c"),
                ratingOrders.size.toString(),
                Modifier.weight(1f)
            )
            MiniStat(
                tr(language, "\u63a8\u5e7f\u5ba2\u6237", "Referrals", "\u041a\u043b\u0438\u0435\u043d\u0442\u044b"),
                referralUsers.size.toString(),
                Modifier.weight(1f)
            )
        }
        // Tapping only forwards to onLogout; this composable holds no state and does nothing else
        // on logout.
        Button(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Green)
        ) {
            Text(tr(language, "\u9000\u51fa\u767b\u5f55", "Log out", "\u0412\u044b\u0439\u0442\u0438"))
        }
    }
}
