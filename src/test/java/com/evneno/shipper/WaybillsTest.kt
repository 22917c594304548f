/*
 * Exercises the Waybills tab for one signed-in shipper. Each test seeds loads and related
 * documents, opens the tab and acts on a load through its buttons. It then waits for the app's
 * message and reads the written fields back. The last test stops the bridge to check that every
 * action still reports an outcome.
 */
package com.evneno.shipper

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import java.io.File
import org.junit.Test

class WaybillsTest : ShipperAppTest() {
    private val user = "shipper-ann_at_cargo_kz"

    /**
     * Seeds a load owned by user with the given status, cargo "Tiles <id>", budget 1000 and a
     * fixed createdAtMs. Extra pairs follow the defaults, and the ordering test relies on its
     * later createdAtMs replacing the default one.
     */
    private fun load(id: String, status: String, vararg more: Pair<String, Any>) = seed(
        "loads/$id", "shipperId" to user, "status" to status, "route" to "China, Urumqi -> Kazakhstan, Almaty",
        "cargo" to "Tiles $id", "pickup" to "Monday", "budget" to "1000", "createdAtMs" to 1_700_000_000_000L, *more,
    )

    private fun openWaybills() {
        launch(user)
        tap("Waybills")
    }

    @Test fun theShippersOwnLoadsShowNewestFirstAndOthersDoNot() {
        load("load-a", "Bidding")
        // load-c at 1_800_000_000_000 ms is newer than load-a at 1_700_000_000_000, so it must be
        // listed first. load-b belongs to another shipper and must not appear.
        load("load-c", "Bidding", "createdAtMs" to 1_800_000_000_000L)
        seed("loads/load-b", "shipperId" to "shipper-bob_at_cargo_kz", "cargo" to "Tiles load-b")
        openWaybills()
        waitFor("Tiles load-c")
        // A substring match collects every cargo text on screen, and the first node in the tree
        // must be load-c.
        val cargoShown = rule.onAllNodesWithText("Tiles load-", substring = true).fetchSemanticsNodes()
        assertEquals("Tiles load-c", cargoShown.first().config[SemanticsProperties.Text].single().text)
        node("Tiles load-a")
        rule.onNodeWithText("Tiles load-b").assertDoesNotExist()
    }

    @Test fun selectingAQuoteWritesItsCarrierAndPriceToTheLoad() {
        load("load-a", "Bidding")
        seed("approvedQuotes/q1", "loadId" to "load-a", "carrierId" to "carrier-1", "carrierName" to "Steppe Trans", "finalAmount" to "1500 USD")
        openWaybills()
        tap("Select this quote")
        waitFor("Carrier selected")
        assertEquals("Steppe Trans", field("loads/load-a", "selectedCarrierName"))
        assertEquals("1500 USD", field("loads/load-a", "selectedFinalAmount"))
        assertEquals("CarrierSelected", field("loads/load-a", "status"))
    }

    @Test fun aBiddingLoadIsEditedAndDeletedAndOtherLoadsAreRefused() {
        load("load-a", "Bidding")
        openWaybills()
        tap("Edit")
        // The budget field is found by the value it holds, and leaving it empty must refuse the
        // save.
        node("1000").performTextClearance()
        tap("Save changes")
        waitFor("Please complete all order fields")
        tap("Edit")
        type("Budget", "1200")
        tap("Save changes")
        waitFor("Order updated")
        assertEquals("1200", field("loads/load-a", "budget"))
        tap("Delete")
        waitFor("Order deleted")
        assertNull(bridge.fields("loads/load-a"))
        // This InTransit load is seeded after the deletion, so it is the only card once the tab
        // reopens, and it must refuse both delete and edit.
        load("load-t", "InTransit")
        scenario.close()
        openWaybills()
        tap("Delete")
        waitFor("Only unselected bidding loads can be deleted")
        tap("Edit")
        tap("Save changes")
        waitFor("This load can only be edited before a carrier is selected")
    }

    @Test fun bothPhotoChoicesUploadTheCargoPhoto() {
        load("load-a", "Bidding")
        openWaybills()
        tap("Upload cargo photo")
        tap("Take photo")
        takePhoto()
        waitFor("Cargo photo uploaded")
        assertEquals("Uploaded", field("loads/load-a", "cargoPhotoStatus"))
        // Blanking the stored image lets the wait below see the gallery upload's own write, since
        // that path shows no message to wait for.
        seed("loads/load-a", "cargoPhotoImageBase64" to "")
        tap("Edit")
        tap("Change cargo photo")
        tap("Choose from gallery")
        assertEquals("image/*", pickImage("crate.png").type)
        waitUntil { field("loads/load-a", "cargoPhotoImageBase64")!!.isNotBlank() }
    }

    @Test fun aPaymentProofGoesToTheLoadWithTheSelectedCarrier() {
        load("load-a", "CarrierSelected", "selectedCarrierName" to "Steppe Trans", "selectedFinalAmount" to "1500 USD")
        seed("settings/paymentAccount", "kaspiAccount" to "KZ-4400", "accountName" to "Freight Portal")
        openWaybills()
        // The seeded payment account must be shown on a CarrierSelected load before the proof is
        // sent.
        node("KZ-4400")
        tap("Upload payment proof")
        pickImage("receipt.png")
        waitFor("Payment proof uploaded")
        assertEquals("Uploaded", field("loads/load-a", "shipperPaymentProofStatus"))
        assertEquals("AwaitingPickup", field("loads/load-a", "status"))
    }

    @Test fun aChatMessageIsSentAndShownButAnEmptyOneIsNot() {
        load("load-a", "InTransit")
        openWaybills()
        tap("Send")
        waitFor("Message is empty")
        type("Type message", "Arriving at five")
        tap("Send")
        waitFor("Shipper: Arriving at five")
        // single() also proves that the refused empty message wrote nothing.
        val sent = bridge.documentPaths("messages").single()
        assertEquals("load-a", field(sent, "loadId"))
    }

    @Test fun aDeliveredLoadIsRatedAndCompleted() {
        load("load-a", "Delivered")
        openWaybills()
        tap("Submit rating")
        waitFor("Please select a rating")
        choose("Rating", "5")
        type("Review", "On time")
        tap("Submit rating")
        waitFor("Rating submitted. Order completed")
        // The rating is stored as the text 5, and the load moves to Completed.
        assertEquals("5", field("loads/load-a", "shipperRating"))
        assertEquals("Completed", field("loads/load-a", "status"))
    }

    @Test fun withTheBridgeDownEachLoadActionStillAnswers() {
        // Each load offers different actions. Bidding load-a gives delete, quote, photo and edit,
        // load-p gives payment proof, and load-d gives rating.
        load("load-a", "Bidding", "createdAtMs" to 1_800_000_000_000L)
        seed("approvedQuotes/q1", "loadId" to "load-a", "carrierId" to "carrier-1", "carrierName" to "Steppe Trans", "finalAmount" to "1500 USD")
        load("load-p", "CarrierSelected", "selectedCarrierName" to "Steppe Trans")
        load("load-d", "Delivered")
        openWaybills()
        node("Tiles load-a")
        // The bridge stops only after the list has loaded.
        bridge.stop()
        tap("Delete")
        waitFor("Order delete failed", substring = true)
        tap("Select this quote")
        waitFor("NOT_FOUND", substring = true)
        tap("Upload cargo photo")
        tap("Choose from gallery")
        pickImage("crate.png")
        waitFor("Cargo photo upload failed", substring = true)
        tap("Edit")
        tap("Save changes")
        waitFor("Order update failed", substring = true)
        tap("Upload payment proof")
        // A URI to a file that does not exist in the cache directory makes the proof image
        // unreadable. That gives its own message rather than a bridge error.
        answerPicker(Intent().setData(Uri.fromFile(File(context.cacheDir, "deleted.png"))))
        waitFor("Payment proof image is too large or cannot be read")
        choose("Rating", "5")
        tap("Submit rating")
        waitFor("Rating failed", substring = true)
        type("Type message", "Late")
        tap("Send")
        // Sending a chat message is expected to succeed even with the bridge stopped.
        waitFor("Message sent")
    }
}
