/*
 * The entry activity and the top-level screens. onCreate makes sure a default Firebase app exists,
 * builds one LoadRepository and passes it into ShipperApp. ShipperApp holds the language,
 * signed-in and pending-update state, switches between AuthScreen and the signed-in screens, and
 * overlays UpdateDialog when the version check reports an update. AuthScreen keeps the sign-in and
 * registration inputs in remembered state and hands the state holders to its submit and switch
 * actions.
 */
package com.evneno.shipper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.FirebaseApp

/**
 * The app's start: sets up Firebase from the google_* strings (what the google-services build's
 * provider does on a device), creates the repository and shows the sign-in or signed-in screens.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check limits initialisation to the first onCreate in the process. A recreated
        // activity finds the default app already registered and skips it.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        // One repository per activity instance, captured by setContent and passed down to every
        // screen.
        val repository = LoadRepository(this)
        setContent { MaterialTheme { ShipperApp(repository) } }
    }
}

@Composable
internal fun ShipperApp(repository: LoadRepository) {
    // Plain remember, not rememberSaveable, so the language returns to ZH whenever this
    // composition is created anew.
    val language = remember { mutableStateOf(AppLanguage.ZH) }
    // Read from the repository only when first composed. After that, only the sign-in callback and
    // logout change it.
    val signedIn = remember { mutableStateOf(repository.hasSignedInUser()) }
    val update = remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Keyed on Unit, so the version check runs once per composition. Its callback writes update,
    // which the dialog at the end reads; a null value shows no dialog.
    LaunchedEffect(Unit) { repository.checkAppVersion { update.value = it } }
    Column(Modifier.fillMaxSize().background(Color(0xFFF4F7F6))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // There is one button per AppLanguage value. The selected one is green and the rest
            // are muted. Tapping one recomposes every screen below in the new language.
            AppLanguage.values().forEach { choice ->
                Button(
                    onClick = { language.value = choice },
                    colors = ButtonDefaults.buttonColors(containerColor = if (choice == language.value) Green else Muted),
                ) { Text(choice.label, fontSize = 12.sp) }
            }
        }
        if (signedIn.value) {
            // Logout goes to the repository first and then the flag flips, so the auth screen
            // appears only after repository.logout has returned.
            SignedInScreens(language.value, repository) { repository.logout(); signedIn.value = false }
        } else {
            AuthScreen(language.value, repository) { signedIn.value = true }
        }
    }
    // Placed after the Column so the dialog overlays whichever screen is showing. Dismissing it
    // clears update, which keeps it hidden until something sets update again.
    update.value?.let { info -> UpdateDialog(language.value, info, repository.currentAppVersionName()) { update.value = null } }
}

@Composable
private fun UpdateDialog(language: AppLanguage, info: AppUpdateInfo, installedVersion: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // With forceUpdate, nothing ever calls onDismiss: outside taps and back presses are ignored
    // and the Later button is left out. The dialog therefore stays over the app, and the download
    // button only opens the link.
    AlertDialog(
        onDismissRequest = { if (!info.forceUpdate) onDismiss() },
        title = { Text("${tr(language, "发现新版本", "New version", "Новая версия")} ${info.versionName}") },
        text = {
            Column {
                // The installed version name, read by the caller from the repository, sits in the
                // body. The offered version name is in the title.
                Text("${tr(language, "当前版本", "Installed version", "Установленная версия")} $installedVersion", color = Muted)
                Text(info.releaseNotes)
            }
        },
        confirmButton = {
            Button(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))) },
                colors = ButtonDefaults.buttonColors(containerColor = Green),
            ) { Text(tr(language, "下载更新", "Download update", "Скачать обновление")) }
        },
        dismissButton = if (info.forceUpdate) null else {
            {
                Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Muted)) {
                    Text(tr(language, "稍后", "Later", "Позже"))
                }
            }
        },
    )
}

@Composable
private fun AuthScreen(language: AppLanguage, repository: LoadRepository, onSignedIn: () -> Unit) {
    // Only the exact string "login" shows the sign-in form. Any other value is treated as
    // registration.
    val authMode = remember { mutableStateOf("login") }
    val message = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val documentUri = remember { mutableStateOf<Uri?>(null) }
    val accountType = remember { mutableStateOf("personal") }
    // isSubmitting disables the submit button while it is true. It is passed to SubmitAction along
    // with the rest of the state.
    val isSubmitting = remember { mutableStateOf(false) }
    val referralCode = remember { mutableStateOf("") }
    // A cancelled pick returns null and keeps the previously chosen document.
    val documentPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) documentUri.value = uri
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            if (authMode.value == "login") tr(language, "货主登录", "Shipper sign in", "Вход грузоотправителя")
            else tr(language, "货主注册", "Shipper registration", "Регистрация грузоотправителя"),
            color = Dark,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Field(tr(language, "邮箱/手机", "Email / phone", "Эл. почта / телефон"), email.value) { email.value = it }
        // PasswordVisualTransformation masks only what is drawn. The state still holds the plain
        // text.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text(tr(language, "密码", "Password", "Пароль")) },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        // Account type, document and referral code appear only when registering. Their state
        // survives switching back to sign-in.
        if (authMode.value != "login") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AccountTypeButton(tr(language, "个人", "Personal", "Частное лицо"), "personal", accountType)
                AccountTypeButton(tr(language, "公司", "Company", "Компания"), "company", accountType)
            }
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                AuthCardContent(language, accountType, documentUri, documentPicker)
            }
            Field(tr(language, "推荐码（可选）", "Referral code (optional)", "Реферальный код (необязательно)"), referralCode.value) { referralCode.value = it }
        }
        // SubmitAction receives the state holders themselves, not their current values. A new
        // instance is built on every recomposition.
        Button(
            onClick = SubmitAction(language, repository, authMode, message, email, password, onSignedIn, documentUri, accountType, isSubmitting, referralCode),
            enabled = !isSubmitting.value,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Green),
        ) { SubmitButtonLabel(language, isSubmitting, authMode) }
        if (authMode.value == "login") {
            Button(onClick = SwitchToRegisterAction(authMode, message), modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Dark)) {
                Text(tr(language, "注册新账号", "Register a new account", "Зарегистрироваться"))
            }
        } else {
            // Going back to sign-in also clears any message left over from registering.
            Button(onClick = { authMode.value = "login"; message.value = "" }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Dark)) {
                Text(tr(language, "返回登录", "Back to sign in", "Назад ко входу"))
            }
        }
        if (message.value.isNotBlank()) Text(message.value, color = Dark)
    }
}

@Composable
private fun AccountTypeButton(label: String, value: String, accountType: MutableState<String>) {
    // Green marks the button whose value matches the current account type. Tapping stores the
    // fixed value string ("personal" or "company"), not the translated label.
    Button(
        onClick = { accountType.value = value },
        colors = ButtonDefaults.buttonColors(containerColor = if (accountType.value == value) Green else Muted),
    ) { Text(label) }
}
