/*
 * Carries a price range from low to high with a recommendation and a note, all required at
 * construction.
 */
package com.evneno.shipper

data class PriceEstimate(
    val low: Int,
    val high: Int,
    val recommended: String,
    val note: String,
)
