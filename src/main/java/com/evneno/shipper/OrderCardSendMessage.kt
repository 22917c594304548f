/*
 * Send action that passes the order and current chat text to onSendMessage, then clears the text.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OrderCardSendMessage(
    private val onSendMessage: (LoadOrder, String) -> Unit,
    private val order: LoadOrder,
    private val chatText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSendMessage(order, chatText.value)
        chatText.value = ""
    }
}
