/*
 * Shared helpers for the shipper screens: a three-way language switch, and the colours the screens
 * reuse for buttons and text.
 */
package com.evneno.shipper

import androidx.compose.ui.graphics.Color

/** Picks the text of the chosen language: Chinese, English, Russian. */
fun tr(language: AppLanguage, zh: String, en: String, ru: String): String = when (language) {
    AppLanguage.ZH -> zh
    AppLanguage.EN -> en
    AppLanguage.RU -> ru
}

val Dark = Color(0xFF17324D)
val Green = Color(0xFF1F7A4D)
val Muted = Color(0xFF5F6B7A)
