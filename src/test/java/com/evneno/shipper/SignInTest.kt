/*
 * Drives MainActivity's sign-in and registration screens through the helpers of ShipperAppTest.
 * Each test seeds documents, launches the app, taps and types by visible text, then waits for a
 * message or reads stored fields back to check what the app did.
 */
package com.evneno.shipper

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : ShipperAppTest() {
    @Test fun startsOnTheSignInScreenWhenNobodyIsSignedIn() {
        // Launches the activity itself rather than through launch(). The title expected here is
        // Chinese, while the tests that use launch() expect English text.
        scenario = androidx.test.core.app.ActivityScenario.launch(MainActivity::class.java)
        waitFor("货主登录")
        rule.onNodeWithText("中文").assertExists()
        rule.onNodeWithText("下载更新").assertDoesNotExist()
    }

    @Test fun theChosenLanguageChangesTheScreensText() {
        launch()
        waitFor("Shipper sign in")
        tap("Русский")
        waitFor("Вход грузоотправителя")
        // Checking that the English title is gone shows the text was replaced, not merely added.
        rule.onNodeWithText("Shipper sign in").assertDoesNotExist()
    }

    @Test fun rightPasswordOpensTheSignedInScreensAndWrongOrBlockedIsRefused() {
        seed("users/shipper-ann_at_cargo_kz", "password" to "secret1")
        // Seeded ids are the shipper- prefix plus the email, with @ written as _at_ and dots as
        // underscores. Bob's password is right, so only accountStatus can refuse him.
        seed("users/shipper-bob_at_cargo_kz", "password" to "secret2", "accountStatus" to "blocked")
        launch()
        type("Email / phone", "bob@cargo.kz")
        type("Password", "secret2")
        tap("Sign in")
        waitFor("Account is blocked. Please contact admin.")
        // Fields keep their text between attempts, so each one is cleared before retyping.
        node("Email / phone").performTextClearance()
        type("Email / phone", "Ann@Cargo.kz")
        node("Password").performTextClearance()
        type("Password", "wrong")
        tap("Sign in")
        waitFor("Account or password is incorrect")
        node("Password").performTextClearance()
        type("Password", "secret1")
        tap("Sign in")
        waitFor("Waybills")
        assertEquals("shipper-ann_at_cargo_kz", LoadRepository(context).currentUserId())
    }

    @Test fun registrationStoresTheShipperWithItsDocument() {
        launch()
        tap("Register a new account")
        tap("Submit registration")
        waitFor("Please enter email/phone and password")
        type("Email / phone", "new@cargo.kz")
        type("Password", "pass1234")
        tap("Company")
        tap("Submit registration")
        waitFor("Please upload business license first")
        assertNull(bridge.fields("users/shipper-new_at_cargo_kz"))
        tap("Upload document image")
        assertEquals("image/*", pickImage("license.png").type)
        waitFor("Document selected")
        type("Referral code (optional)", "shipper-ann_at_cargo_kz")
        tap("Submit registration")
        waitFor("Registration successful. Please sign in and submit documents for review.")
        val user = "users/shipper-new_at_cargo_kz"
        assertEquals("shipper", field(user, "role"))
        assertEquals("company", field(user, "accountType"))
        assertEquals("business_license", field(user, "verificationDocumentType"))
        assertEquals("shipper-ann_at_cargo_kz", field(user, "referredBy"))
        assertTrue(field(user, "verificationDocumentImageBase64")!!.isNotBlank())
        // The password typed at registration is not written to the user document.
        assertNull(field(user, "password"))
        tap("Submit registration")
        waitFor("账号已存在，请直接登录，不要重复注册。")
        seed("users/carrier-driver_at_cargo_kz", "role" to "carrier")
        node("new@cargo.kz").performTextClearance()
        type("Email / phone", "driver@cargo.kz")
        tap("Submit registration")
        waitFor("账号已存在，请直接登录，不要重复注册。")
        assertNull(bridge.fields("users/shipper-driver_at_cargo_kz"))
        node("driver@cargo.kz").performTextClearance()
        type("Email / phone", "new@cargo.kz")
        // The password field still holds pass1234, so the account just registered signs in at
        // once.
        tap("Back to sign in")
        tap("Sign in")
        waitFor("Waybills")
    }

    @Test fun aNewerVersionOffersItsDownloadAndOnlyAnOptionalOneCanBeDismissed() {
        seed("settings/appVersions", "shipperVersionCode" to 2, "shipperVersionName" to "1.1", "shipperReleaseNotes" to "Faster quotes")
        launch()
        waitFor("New version 1.1")
        rule.onNodeWithText("Faster quotes").assertExists()
        // Seeded code 2 exceeds the installed version 1, which is why the prompt appears.
        rule.onNodeWithText("Installed version 1").assertExists()
        tap("Later")
        rule.onNodeWithText("New version 1.1").assertDoesNotExist()
        scenario.close()
        // Relaunching after setting shipperForceUpdate must show the prompt with no Later choice.
        seed("settings/appVersions", "shipperForceUpdate" to true)
        launch()
        waitFor("Download update")
        rule.onNodeWithText("Later").assertDoesNotExist()
    }
}
