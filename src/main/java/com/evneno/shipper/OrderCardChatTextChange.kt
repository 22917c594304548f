/*
 * Callback that writes each text value it receives into the shared chat text state.
 */
package com.evneno.shipper

import androidx.compose.runtime.MutableState

internal class OrderCardChatTextChange(private val chatText: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        chatText.value = value
    }
}
