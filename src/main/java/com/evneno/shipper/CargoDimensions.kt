/*
 * Keeps cargo measurements as raw text and turns them into a volume and a one-line summary.
 */
package com.evneno.shipper

data class CargoDimensions(
    val lengthCm: String,
    val widthCm: String,
    val heightCm: String,
    val pieces: String,
    val packageType: String
) {
    fun volumeCbm(): Double {
        val l = lengthCm.toDoubleOrNull() ?: 0.0
        val w = widthCm.toDoubleOrNull() ?: 0.0
        val h = heightCm.toDoubleOrNull() ?: 0.0
        // A blank or unparseable piece count counts as one, not zero.
        val count = pieces.toDoubleOrNull() ?: 1.0
        // Converts cubic centimetres to cubic metres: 100x50x40 with 2 pieces gives 0.40.
        return l * w * h * count / 1_000_000.0
    }

    fun summary(): String {
        val volume = String.format("%.2f", volumeCbm())
        // Blank fields print as defaults, but non-numeric text prints unchanged.
        return "$packageType · ${pieces.ifBlank { "1" }} pcs · " +
            "${lengthCm.ifBlank { "0" }}x${widthCm.ifBlank { "0" }}x${heightCm.ifBlank { "0" }} cm · $volume cbm"
    }
}
