/*
 * Holds payment details; every field has a default, so PaymentAccount() builds a complete
 * instance.
 */
package com.evneno.shipper

data class PaymentAccount(
    val kaspiAccount: String = "",
    val bankCard: String = "",
    val accountName: String = "Sample Freight Co",
    val whatsapp: String = "+70000000000",
    val note: String = "",
)
