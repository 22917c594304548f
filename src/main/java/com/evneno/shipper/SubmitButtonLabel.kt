/*
 * Picks the submit button's bold label. The in-progress text takes priority over the mode.
 * Otherwise "login" gives the sign-in label, and any other mode gives the registration label.
 */
package com.evneno.shipper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.SubmitButtonLabel(language: AppLanguage, isSubmitting: MutableState<Boolean>, authMode: MutableState<String>) {
    Text(
        if (isSubmitting.value) tr(language, "提交中...", "Submitting...", "Отправка...")
        else if (authMode.value == "login") tr(language, "登录", "Sign in", "Войти")
        else tr(language, "提交注册审核", "Submit registration", "Отправить регистрацию"),
        fontWeight = FontWeight.Bold,
    )
}
