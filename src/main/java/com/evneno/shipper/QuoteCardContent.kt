/*
 * Shows one approved carrier quote as the body of a card: carrier name and final amount on the top
 * row, then ETA and service in small muted text. When the caller supplies a selection callback, a
 * full-width button below them passes the order and this quote back to it.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a ColumnScope extension, this can only be called inside a Column's content lambda, such as a
 * card body.
 */
@Composable
internal fun ColumnScope.QuoteCardContent(
    quote: ApprovedQuote,
    onSelectQuote: ((LoadOrder, ApprovedQuote) -> Unit)?,
    order: LoadOrder,
    language: AppLanguage
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // SpaceBetween puts the name at the left edge and the amount at the right edge, with Top
        // alignment keeping both level if the name wraps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(quote.carrierName, fontWeight = FontWeight.Bold, color = Dark)
            Text(quote.finalAmount, fontWeight = FontWeight.Bold, color = Green)
        }
        Text(quote.eta, fontSize = 12.sp, color = Muted)
        Text(quote.service, fontSize = 12.sp, color = Muted)
        // Selection is only offered while no carrier has been chosen for the order yet
        if (onSelectQuote != null && order.status != "CarrierSelected") {
            // Passing null for onSelectQuote hides the button, which leaves a read-only quote
            // card.
            Button(
                onClick = { onSelectQuote(order, quote) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Green)
            ) {
                // The button text depends on the language passed in.
                SelectQuoteButtonLabel(language)
            }
        }
    }
}
