/*
 * Handles the submit button for both auth modes, reading every form field from shared Compose
 * states. Login goes straight to the repository without local checks. Registration is validated
 * here first, then sent with a RegisterResultHandler that clears isSubmitting and shows the reply.
 */
package com.evneno.shipper

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class SubmitAction(
    private val language: AppLanguage,
    private val repository: LoadRepository,
    private val authMode: MutableState<String>,
    private val message: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val onSignedIn: () -> Unit,
    private val documentUri: MutableState<Uri?>,
    private val accountType: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val referralCode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (authMode.value == "login") {
            message.value = tr(language, "正在登录...", "Signing in...", "Вход...")
            repository.login(email.value, password.value, SignInResultHandler(onSignedIn, message))
        } else if (email.value.isBlank() || password.value.isBlank()) {
            message.value = tr(language, "请填写邮箱/手机和密码", "Please enter email/phone and password", "Введите эл. почту/телефон и пароль")
        } else if (documentUri.value == null) {
            // Any accountType other than "company" gets the identity-card prompt.
            message.value =
                if (accountType.value == "company") tr(language, "请先上传营业执照", "Please upload business license first", "Сначала загрузите лицензию компании")
                else tr(language, "请先上传身份证", "Please upload identity card first", "Сначала загрузите удостоверение личности")
        } else {
            // Set before the call so the button label shows its submitting text until the handler
            // resets the flag.
            isSubmitting.value = true
            message.value = tr(language, "正在提交注册，请稍等...", "Submitting registration, please wait...", "Отправка регистрации, подождите...")
            repository.register(email.value, password.value, accountType.value, documentUri.value, referralCode.value, RegisterResultHandler(isSubmitting, message))
        }
    }
}
