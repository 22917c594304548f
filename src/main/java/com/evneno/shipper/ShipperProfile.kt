/*
 * Groups a shipper's account, contact, identity and status details into one immutable value of
 * string fields.
 */
package com.evneno.shipper

/**
 * Every field defaults to an empty string, so ShipperProfile() with no arguments is valid;
 * equality and copy cover all nine fields.
 */
data class ShipperProfile(
    val accountType: String = "",
    val companyName: String = "",
    val contactName: String = "",
    val phone: String = "",
    val address: String = "",
    val personalName: String = "",
    val identityNumber: String = "",
    val identityNumberMasked: String = "",
    val profileStatus: String = ""
)
