/*
 * Sorts LoadOrder items by createdAtMs in descending order, the same ordering as
 * WatchLoadsComparator.
 */
package com.evneno.shipper

import java.util.Comparator

internal class WatchLoadsLambdaComparator : Comparator<LoadOrder> {
    override fun compare(a: LoadOrder, b: LoadOrder): Int {
        // Equal timestamps give zero, leaving their relative order to the sorting routine.
        return compareValues(b.createdAtMs, a.createdAtMs)
    }
}
