/*
 * Holds one shipper load order as an immutable value: route and cargo details, origin and
 * destination addresses, the selected carrier, shipment tracking, photo and proof images, and the
 * review. The record is a data class, so a change means building a new instance with copy.
 */
package com.evneno.shipper

/**
 * Only route, cargo, pickup, budget, status and bids lack defaults, so every constructor call must
 * pass those six. Images are Base64 strings, coordinates are strings rather than numbers, and each
 * proof-status field starts as "Not uploaded".
 */
data class LoadOrder(
    val id: String = "",
    val route: String,
    val cargo: String,
    val pickup: String,
    val budget: String,
    val status: String,
    val bids: Int,
    val originCountry: String = "",
    val originCity: String = "",
    val originDetailAddress: String = "",
    val destinationCountry: String = "",
    val destinationCity: String = "",
    val destinationDetailAddress: String = "",
    val cargoPhotoStatus: String = "Not uploaded",
    val cargoPhotoImageBase64: String = "",
    val selectedCarrierId: String = "",
    val selectedCarrierName: String = "",
    val selectedFinalAmount: String = "",
    val shipperPaymentProofStatus: String = "Not uploaded",
    val shipperPaymentProofImageBase64: String = "",
    val shipmentStatus: String = "",
    val driverLocation: String = "",
    val driverLat: String = "",
    val driverLng: String = "",
    val pickupProofStatus: String = "Not uploaded",
    val pickupProofImageBase64: String = "",
    val deliveryProofStatus: String = "Not uploaded",
    val deliveryProofImageBase64: String = "",
    val deliveryReviewStatus: String = "",
    val shipperRating: String = "",
    val shipperReview: String = "",
    val createdAtMs: Long = 0L,
    val notes: String = "",
)
