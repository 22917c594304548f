/*
 * Describes a reward tied to an order; with no arguments it has empty strings and zero points and
 * amount.
 */
package com.evneno.shipper

data class ReferralReward(
    val id: String = "",
    val sourceUserId: String = "",
    val sourceRole: String = "",
    val orderId: String = "",
    val points: Double = 0.0,
    val orderAmount: Double = 0.0,
    val status: String = "",
)
