/*
 * A fixed table of countries and their cities for freight routes. It comes with helpers that match
 * typed place names against the table, case-insensitively, and find which country a route part
 * belongs to.
 */
package com.evneno.shipper

/** The countries the platform serves, each with the cities offered for it. */
val freightLocationOptions: Map<String, List<String>> = linkedMapOf(
    "China" to listOf("Urumqi", "Khorgos", "Kashgar", "Yiwu", "Guangzhou", "Shanghai", "Beijing"),
    "Kazakhstan" to listOf("Almaty", "Astana", "Shymkent", "Karaganda", "Aktobe"),
    "Kyrgyzstan" to listOf("Bishkek", "Osh"),
    "Uzbekistan" to listOf("Tashkent", "Samarkand"),
    "Russia" to listOf("Moscow", "Saint Petersburg", "Novosibirsk", "Yekaterinburg"),
)

/** Trims the text and spells a known country or city as the list above does; anything else stays as typed. */
fun canonicalLocation(text: String): String {
    val clean = text.trim()
    // Countries and cities are searched as one list, countries first. For example, " almaty "
    // becomes "Almaty".
    return (freightLocationOptions.keys + freightLocationOptions.values.flatten())
        .firstOrNull { it.equals(clean, ignoreCase = true) } ?: clean
}

/** The known country of a "Country, City" route part, or "" when it names none. */
fun locationCountry(routePart: String): String {
    // A country before the comma wins: "Russia, Anywhere" gives Russia. Otherwise the text after
    // the first comma is looked up as a city, so "KZ, almaty" gives Kazakhstan. Without a comma
    // there is no city part, and the result is empty.
    val country = canonicalLocation(routePart.substringBefore(","))
    if (country in freightLocationOptions) return country
    val city = canonicalLocation(routePart.substringAfter(",", ""))
    return freightLocationOptions.entries.firstOrNull { city in it.value }?.key.orEmpty()
}
