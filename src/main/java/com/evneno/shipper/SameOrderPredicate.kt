/*
 * Compares by id alone, so an updated copy of an order still matches it.
 */
package com.evneno.shipper

/**
 * Matches the orders that carry the same id as the given one.
 */
internal class SameOrderPredicate(private val order: LoadOrder) : (LoadOrder) -> Boolean {
    override fun invoke(other: LoadOrder): Boolean = other.id == order.id
}
