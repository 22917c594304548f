/*
 * The signed-in shipper's profile tab. On entry it registers three repository listeners (profile,
 * referred users and referral rewards) and removes them all when it leaves composition. Listener
 * errors and every action's result text go into one message state. The profile fields start empty
 * and are filled from the first profile received. The screen is a LazyColumn of cards: account
 * summary, profile form, password actions and referral lists.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The account card, the profile form, the password and the referrals of the signed-in shipper. */
@Composable
internal fun ProfileScreen(language: AppLanguage, repository: LoadRepository, orders: List<LoadOrder>, onLogout: () -> Unit) {
    // These fields stay empty until the first profile arrives. Anything typed before then is
    // overwritten by that first fill.
    val personalName = remember { mutableStateOf("") }
    val identityNumber = remember { mutableStateOf("") }
    val companyName = remember { mutableStateOf("") }
    val contactName = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val currentProfile = remember { mutableStateOf(ShipperProfile()) }
    val profileLoaded = remember { mutableStateOf(false) }
    val isSubmittingProfile = remember { mutableStateOf(false) }
    val profileSubmitted = remember { mutableStateOf(false) }
    val referralUsers = remember { mutableStateListOf<ReferralUser>() }
    val referralRewards = remember { mutableStateListOf<ReferralReward>() }
    // Keyed on Unit, so the listeners are registered once while the screen stays composed, not on
    // every recomposition.
    DisposableEffect(Unit) {
        val onError: (String) -> Unit = { message.value = it }
        // The three registrations are kept in one list so onDispose can remove each of them. The
        // referral callbacks clear and refill their lists, so entries missing from a later update
        // disappear.
        val registrations = listOf(
            repository.watchCurrentUserProfile({ profile ->
                // The first answer fills the form; later ones only refresh the stored mask.
                if (!profileLoaded.value) {
                    profileLoaded.value = true
                    personalName.value = profile.personalName
                    identityNumber.value = profile.identityNumber
                    companyName.value = profile.companyName
                    contactName.value = profile.contactName
                    phone.value = profile.phone
                    address.value = profile.address
                }
                // Runs on every update, so currentProfile follows the stored profile while the
                // form fields keep the user's edits.
                currentProfile.value = profile
            }, onError),
            repository.watchReferralUsers({ referralUsers.clear(); referralUsers.addAll(it) }, onError),
            repository.watchReferralRewards({ referralRewards.clear(); referralRewards.addAll(it) }, onError),
        )
        // Every registration is removed on leaving, so no listener keeps writing into the states
        // of a screen that is gone.
        onDispose { registrations.forEach { it.remove() } }
    }
    // Success and failure are shown the same way; only the text differs.
    val onResult: (Boolean, String) -> Unit = { _, text -> message.value = text }
    // Drawn outside the LazyColumn, so the message stays above the list while it scrolls.
    if (message.value.isNotBlank()) Text(message.value, color = Dark, modifier = Modifier.padding(horizontal = 16.dp))
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            // The second list holds orders with status "Delivered" that have a blank
            // shipperRating, meaning the shipper has not rated them yet.
            ProfileAccountCard(
                language, repository, onLogout, orders,
                orders.filter { it.status == "Delivered" && it.shipperRating.isBlank() }, referralUsers,
            )
        }
        item {
            ProfileCard {
                with(
                    ProfileSectionContent(
                        language, personalName, identityNumber, currentProfile, companyName, contactName, phone, address,
                        isSubmittingProfile, profileSubmitted, repository, message,
                    ),
                ) { Content() }
            }
        }
        item {
            ProfileCard {
                DetailSectionTitle(tr(language, "密码", "Password", "Пароль"))
                Field(tr(language, "新密码", "New password", "Новый пароль"), newPassword.value) { newPassword.value = it }
                // Sends whatever is in the field, an empty value included. The field is not
                // cleared afterwards.
                Button(onClick = { repository.changePassword(newPassword.value, onResult) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Green)) {
                    Text(tr(language, "修改密码", "Change password", "Сменить пароль"))
                }
                Button(onClick = { repository.requestPasswordReset(onResult) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Dark)) {
                    Text(tr(language, "申请重置密码", "Request password reset", "Запросить сброс пароля"))
                }
            }
        }
        item {
            ProfileCard {
                DetailSectionTitle(tr(language, "推荐客户", "Referred users", "Приглашенные клиенты"))
                if (referralUsers.isEmpty()) Text(tr(language, "暂无", "None yet", "Пока нет"), color = Muted, fontSize = 12.sp)
                // Each referred user is one line of email, role, account status and verification
                // status, shown as stored and untranslated.
                referralUsers.forEach { Text("${it.email} · ${it.role} · ${it.accountStatus} · ${it.verificationStatus}", color = Dark, fontSize = 13.sp) }
                DetailSectionTitle(tr(language, "推荐奖励", "Referral rewards", "Реферальные бонусы"))
                if (referralRewards.isEmpty()) Text(tr(language, "暂无", "None yet", "Пока нет"), color = Muted, fontSize = 12.sp)
                referralRewards.forEach {
                    // Points, order amount and status are printed as stored. Only the two labels
                    // are translated.
                    Text(
                        "${tr(language, "积分", "Points", "Баллы")} ${it.points} · ${tr(language, "订单金额", "Order amount", "Сумма заказа")} ${it.orderAmount} · ${it.status}",
                        color = Dark,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun ProfileCard(content: @Composable ColumnScope.() -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}
