/*
 * Exercises the Me tab against the bridge. It covers the list counts and referrals, logout,
 * profile submission with a masked ID number, and password change and reset. It also covers
 * behaviour with the bridge stopped and the referral list with its rewards.
 */
package com.evneno.shipper

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ProfileTest : ShipperAppTest() {
    private val user = "shipper-ann_at_cargo_kz"

    /**
     * Seeds a personal account with a known password, so the sign-in checks can start from it.
     */
    private fun openMe() {
        seed("users/$user", "password" to "secret1", "accountType" to "personal")
        launch(user)
        tap("Me")
    }

    @Test fun theAccountCardCountsTheListsAndLogoutReturnsToSignIn() {
        listOf("Bidding", "InTransit", "Delivered").forEachIndexed { index, status ->
            seed("loads/load-$index", "shipperId" to user, "status" to status)
        }
        seed("loads/load-rated", "shipperId" to user, "status" to "Delivered", "shipperRating" to "4")
        // Two users referred by this one give the referral count of 2.
        seed("users/shipper-x_at_cargo_kz", "referredBy" to user)
        seed("users/shipper-y_at_cargo_kz", "referredBy" to user)
        openMe()
        waitFor("Account ID: $user")
        // Waybills 4, to rate 1 (the delivered load not yet rated), referrals 2.
        waitUntil { listOf("4", "1", "2").all { rule.onAllNodesWithText(it).fetchSemanticsNodes().size == 1 } }
        tap("Log out")
        waitFor("Shipper sign in")
        // After logout the stored session must no longer point at this user.
        assertFalse(LoadRepository(context).hasSignedInUser() && LoadRepository(context).currentUserId() == user)
    }

    @Test fun aSubmittedProfileLandsWithTheMaskedNumberAndABlankOneIsRefused() {
        openMe()
        tap("Submit profile")
        waitFor("Please fill at least one profile field")
        type("Personal customer name", "Ann Lee")
        type("ID number", "AB-1234 5678")
        // The number is kept without spaces or dashes and masked to its first and last two
        // characters, so AB-1234 5678 becomes AB12345678 and is shown as AB******78.
        waitFor("Masked display: AB******78")
        tap("Submit profile")
        waitFor("Profile submitted successfully and waiting for admin review.")
        assertEquals("AB12345678", field("users/$user", "identityNumber"))
        assertEquals("AB******78", field("users/$user", "identityNumberMasked"))
        assertEquals("Ann Lee", field("users/$user", "personalName"))
    }

    @Test fun thePasswordChangesUnlessTooShortAndAResetIsRequested() {
        openMe()
        type("New password", "abc")
        tap("Change password")
        waitFor("Password is too short")
        // Adds to the field that now shows abc, giving abcd1234, which is long enough to pass.
        node("abc").performTextInput("d1234")
        tap("Change password")
        waitFor("Password updated")
        // After the change, the plain password field is emptied and the hash does not contain the
        // new password as text.
        assertEquals("", field("users/$user", "password"))
        assertFalse(field("users/$user", "passwordHash")!!.contains("abcd1234"))
        tap("Request password reset")
        waitFor("Password reset request submitted. Please contact admin.")
        assertEquals("true", field("users/$user", "passwordResetRequested"))
        // Signs in again: the old password secret1 is refused and the new one reaches the Waybills
        // tab.
        tap("Log out")
        type("Email / phone", "ann@cargo.kz")
        type("Password", "secret1")
        tap("Sign in")
        waitFor("Account or password is incorrect")
        node("Password").performTextClearance()
        type("Password", "abcd1234")
        tap("Sign in")
        waitFor("Waybills")
    }

    @Test fun withTheBridgeDownEachProfileActionStillAnswers() {
        openMe()
        waitFor("Account ID: $user")
        // With the bridge stopped, both password actions report failures, while profile submission
        // still reports success.
        bridge.stop()
        type("New password", "abcd1234")
        tap("Change password")
        waitFor("NOT_FOUND", substring = true)
        tap("Request password reset")
        waitFor("Password reset request failed", substring = true)
        type("Personal customer name", "Ann Lee")
        tap("Submit profile")
        waitFor("Profile submitted successfully and waiting for admin review.")
    }

    @Test fun referredUsersAndTheirRewardsShow() {
        seed("users/shipper-x_at_cargo_kz", "email" to "x@cargo.kz", "role" to "shipper", "accountStatus" to "active", "verificationDocumentStatus" to "Approved", "referredBy" to user)
        // A user referred by someone else must not appear in the list.
        seed("users/shipper-z_at_cargo_kz", "email" to "z@cargo.kz", "referredBy" to "someone-else")
        seed("referralRewards/r1", "referrerId" to user, "points" to 12.5, "orderAmount" to 300, "status" to "credited")
        openMe()
        node("x@cargo.kz · shipper · active · Approved")
        // The integer orderAmount 300 is shown as 300.0, while points keep 12.5.
        node("Points 12.5 · Order amount 300.0 · credited")
        rule.onAllNodesWithText("z@cargo.kz", substring = true).assertCountEquals(0)
    }
}
