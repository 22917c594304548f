/*
 * A Compose form edits a shipper's personal and company profile and submits it through
 * LoadRepository. Each field reads and writes a MutableState passed in by the caller, so edits go
 * straight into state the caller holds and trigger recomposition. The submit button first sets the
 * submitting flag and the progress message, then calls updateProfile with all six field values.
 * The callback clears the flag, marks the profile submitted on success, and shows either a fixed
 * success text or the repository's text.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only the name and company states are kept as properties, because those MutableState objects are
 * handed to ProfilePersonalNameChanged and ProfileCompanyNameChanged rather than used through a
 * delegate.
 */
internal class ProfileSectionContent(
    private val language: AppLanguage,
    private val personalNameState: MutableState<String>,
    identityNumberState: MutableState<String>,
    currentProfileState: MutableState<ShipperProfile>,
    private val companyNameState: MutableState<String>,
    contactNameState: MutableState<String>,
    phoneState: MutableState<String>,
    addressState: MutableState<String>,
    isSubmittingProfileState: MutableState<Boolean>,
    profileSubmittedState: MutableState<Boolean>,
    private val repository: LoadRepository,
    messageState: MutableState<String>
) {
    /**
     * These delegates read and write the caller's states directly. An assignment here is the same
     * as setting the shared state's value.
     */
    private var personalName by personalNameState
    private var identityNumber by identityNumberState
    /**
     * currentProfile is read-only here and is used only for the server-side masked ID.
     */
    private val currentProfile by currentProfileState
    private var companyName by companyNameState
    private var contactName by contactNameState
    private var phone by phoneState
    private var address by addressState
    private var isSubmittingProfile by isSubmittingProfileState
    private var profileSubmitted by profileSubmittedState
    private var message by messageState

    @Composable
    fun ColumnScope.Content() {
        Field(
            tr(language, "个人客户姓名", "Personal customer name", "Имя клиента"),
            personalName,
            ProfilePersonalNameChanged(personalNameState)
        )
        Field(
            tr(language, "身份证号码", "ID number", "Номер удостоверения"),
            identityNumber
        ) { identityNumber = it.filter { char -> char.isLetterOrDigit() }.take(32) }

        // 资料里没有掩码时，在本地对身份证号做掩码后显示。
        val maskedIdentityNumber = currentProfile.identityNumberMasked.ifBlank {
            maskIdentityNumber(identityNumber)
        }
        // The masked line is hidden when both the profile's mask and the local mask are blank.
        if (maskedIdentityNumber.isNotBlank()) {
            Text(
                "${tr(language, "隐藏显示", "Masked display", "Скрытый показ")}: $maskedIdentityNumber",
                color = Muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Field(
            tr(language, "公司/姓名", "Company / Name", "Компания / имя"),
            companyName,
            ProfileCompanyNameChanged(companyNameState)
        )
        Field(
            tr(language, "联系人", "Contact person", "Контактное лицо"),
            contactName
        ) { contactName = it }
        Field(tr(language, "电话", "Phone", "Телефон"), phone) { phone = it }
        Field(tr(language, "地址", "Address", "Адрес"), address) { address = it }
        // The button is disabled while a request is running and after a successful submit, so at
        // most one request is in flight at a time.
        Button(
            onClick = {
                isSubmittingProfile = true
                message = tr(language, "正在提交资料...", "Submitting profile...", "Отправка профиля...")
                repository.updateProfile(
                    companyName,
                    contactName,
                    phone,
                    address,
                    personalName,
                    identityNumber
                ) { saved, text ->
                    isSubmittingProfile = false
                    // A failure leaves profileSubmitted false, so the button becomes enabled again
                    // for a retry.
                    if (saved) profileSubmitted = true
                    message = if (saved) {
                        tr(
                            language,
                            "资料已成功提交，等待后台确认。",
                            "Profile submitted successfully and waiting for admin review.",
                            "Профиль успешно отправлен и ожидает проверки."
                        )
                    } else {
                        // The failure text comes from the repository and is shown as-is, without
                        // passing through tr.
                        text
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmittingProfile && !profileSubmitted,
            colors = ButtonDefaults.buttonColors(
                containerColor = Green,
                disabledContainerColor = Color(0xFFE4E7EC),
                disabledContentColor = Muted
            )
        ) {
            // The label checks submitting before submitted, so the progress label wins if both
            // flags are true. tr then picks the string for the current language.
            Text(
                tr(
                    language,
                    if (isSubmittingProfile) "提交中..." else if (profileSubmitted) "已提交" else "提交资料",
                    if (isSubmittingProfile) "Submitting..." else if (profileSubmitted) "Submitted" else "Submit profile",
                    if (isSubmittingProfile) "Отправка..." else if (profileSubmitted) "Отправлено" else "Отправить профиль"
                )
            )
        }

    }
}
