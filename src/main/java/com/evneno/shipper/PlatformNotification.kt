/*
 * Holds one notification's title and body in three language variants, plus priority, creation-time
 * text and read state.
 */
package com.evneno.shipper

/**
 * Every field has a default, so the class also has a no-argument constructor.
 */
data class PlatformNotification(
    val id: String = "",
    val titleZh: String = "",
    val titleEn: String = "",
    val titleRu: String = "",
    val bodyZh: String = "",
    val bodyEn: String = "",
    val bodyRu: String = "",
    val priority: String = "normal",
    val createdAtText: String = "",
    val read: Boolean = false
)
