/*
 * Summarizes a user's identity, role and status fields, all defaulting to empty strings.
 */
package com.evneno.shipper

data class ReferralUser(
    val id: String = "",
    val email: String = "",
    val role: String = "",
    val accountStatus: String = "",
    val verificationStatus: String = "",
)
