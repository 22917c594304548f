/*
 * Drives the posting form end to end against the bridge. One test publishes a load with a photo
 * and checks the stored document and the saved address. The other checks that missing fields and
 * an unapproved account both stop the post before anything is written.
 */
package com.evneno.shipper

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PostCargoTest : ShipperAppTest() {
    private val user = "shipper-ann_at_cargo_kz"

    /**
     * Fills origin then destination, leaving the destination city at its default, which the
     * publish test expects as Almaty. Because type fills the first empty field with a label, the
     * second "Exact address" lands in the destination.
     */
    private fun fillRoute() {
        choose("Country", "China")
        choose("City: Urumqi", "Kashgar")
        type("Exact address", "Depot 7")
        choose("Country", "Kazakhstan")
        type("Exact address", "Warehouse 3")
        type("Cargo", "Tiles")
        type("Weight (kg)", "900")
        type("Distance (km)", "1200")
        type("Length (cm)", "120")
        type("Width (cm)", "80")
        type("Height (cm)", "100")
        type("Pieces", "2")
        type("Package type", "Pallet")
        type("Notes", "Keep dry")
    }

    @Test fun anApprovedAccountPublishesTheLoadWithItsPhotoAndItsAddressesComeBack() {
        seed("users/$user", "verificationDocumentStatus" to "Approved")
        launch(user)
        fillRoute()
        tap("Gallery")
        pickImage("crate.png")
        waitFor("Cargo photos recognized", substring = true)
        tap("Take photo")
        takePhoto()
        node("Photo 2")
        // The second × removes the camera photo, leaving only the gallery photo to upload.
        rule.onAllNodesWithText("×")[1].performClick()
        node("Cargo photo removed")
        rule.onNodeWithText("Photo 2").assertDoesNotExist()
        tap("Post cargo and wait for quotes")
        waitFor("Published: Load published. Cargo photo uploaded and waiting for review.")
        // Each test starts with an empty bridge, so exactly one loads document shows a single
        // publish.
        val load = bridge.documentPaths("loads").single()
        assertTrue(load.startsWith("loads/local-"))
        assertEquals("China, Kashgar -> Kazakhstan, Almaty", field(load, "route"))
        // The volume 1.92 cbm is one piece at 120×80×100 cm, which is 0.96 m³, times 2 pieces.
        assertEquals("Tiles · 900 kg · 1200 km · Pallet · 2 pcs · 120x80x100 cm · 1.92 cbm", field(load, "cargo"))
        assertEquals(user, field(load, "shipperId"))
        assertEquals("Keep dry", field(load, "notes"))
        assertEquals("cross_border", field(load, "orderType"))
        assertEquals("Uploaded", field(load, "cargoPhotoStatus"))
        assertTrue(field(load, "cargoPhotoImageBase64")!!.isNotBlank())
        // A successful publish clears the picked photos, so the empty-photo text shows again.
        node("No cargo photo selected")
        tap("Common addresses")
        node("Warehouse 3").assertExists()
    }

    /**
     * The first tap fails validation on the empty form. The second passes validation but is
     * refused because the seeded status is Submitted, not Approved.
     */
    @Test fun missingFieldsSendNothingAndAnUnapprovedAccountIsTurnedAway() {
        seed("users/$user", "verificationDocumentStatus" to "Submitted")
        launch(user)
        tap("Post cargo and wait for quotes")
        waitFor("Fill countries, cities, exact addresses and cargo")
        fillRoute()
        tap("Post cargo and wait for quotes")
        waitFor("Please submit profile documents in Me and wait for platform approval before posting cargo.")
        // Neither refusal may write a load.
        assertEquals(emptyList<String>(), bridge.documentPaths("loads"))
    }
}
