/*
 * Holds one message tied to a load, with its sender's role and name.
 */
package com.evneno.shipper

data class ChatMessage(
    val id: String = "",
    val loadId: String = "",
    val senderRole: String = "",
    val senderName: String = "",
    val text: String = ""
)
