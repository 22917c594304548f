/*
 * Builds the signed-in screen: a row of three tab buttons, an optional sync error line and the
 * chosen tab's screen. Four repository watches fill state that is passed down to the tabs. Bumping
 * a counter tears the watches down and registers them again.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Post cargo, waybills and me. The loads, quotes, chat and payment account are watched here, so
 * every tab sees the same lists; a successful change asks for a fresh read through refresh().
 */
@Composable
internal fun SignedInScreens(language: AppLanguage, repository: LoadRepository, onLogout: () -> Unit) {
    // Index of the chosen tab: 0 shows posting, 1 shows waybills, and any other value shows the
    // profile.
    val tab = remember { mutableIntStateOf(0) }
    // A snapshot list rather than a state holding a list, so it is cleared and refilled in place
    // and the screens holding the same instance see the new rows.
    val orders = remember { mutableStateListOf<LoadOrder>() }
    val quotes = remember { mutableStateOf(emptyList<ApprovedQuote>()) }
    val messages = remember { mutableStateOf(emptyList<ChatMessage>()) }
    val paymentAccount = remember { mutableStateOf(PaymentAccount()) }
    val syncError = remember { mutableStateOf("") }
    // This counter only serves as the effect key, and each increment restarts all four watches.
    val refreshes = remember { mutableIntStateOf(0) }
    // Keyed on the counter, so a change disposes the old registrations before new ones start, and
    // two sets of watches never run at once.
    DisposableEffect(refreshes.intValue) {
        val onError: (String) -> Unit = { syncError.value = it }
        // Any of the four watches sets syncError on failure, but only a fresh loads snapshot
        // clears it. A later quote, chat or account update leaves the error shown.
        val registrations = listOf(
            repository.watchLoads({ syncError.value = ""; orders.clear(); orders.addAll(it) }, onError),
            repository.watchApprovedQuotes({ quotes.value = it }, onError),
            repository.watchChatMessages({ messages.value = it }, onError),
            repository.watchPaymentAccount({ paymentAccount.value = it }, onError),
        )
        onDispose { registrations.forEach { it.remove() } }
    }
    // Handed only to the waybills tab, which calls it after a successful action to force a
    // re-read.
    val refresh: () -> Unit = { refreshes.intValue++ }
    Column {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(
                tr(language, "发布货物", "Post cargo", "Разместить груз"),
                tr(language, "运单", "Waybills", "Накладные"),
                tr(language, "我的", "Me", "Профиль"),
            ).forEachIndexed { index, label ->
                Button(
                    onClick = { tab.intValue = index },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = if (tab.intValue == index) Dark else Muted),
                ) { Text(label, fontSize = 12.sp) }
            }
        }
        // Shown between the tabs and the content, and only while the text is non-blank.
        if (syncError.value.isNotBlank()) Text(syncError.value, color = Color(0xFFB42318), fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp))
        when (tab.intValue) {
            0 -> PostLoadScreen(language, repository, orders)
            1 -> WaybillsScreen(language, repository, orders, quotes.value, messages.value, paymentAccount.value, refresh)
            else -> ProfileScreen(language, repository, orders, onLogout)
        }
    }
}
