/*
 * Holds a carrier's quote for a load, with every field kept as text and status starting at
 * "available".
 */
package com.evneno.shipper

data class ApprovedQuote(
    val id: String = "",
    val loadId: String = "",
    val carrierId: String = "",
    val carrierName: String = "",
    val finalAmount: String = "",
    val eta: String = "",
    val service: String = "",
    val status: String = "available"
)
