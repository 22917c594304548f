/*
 * Names three languages, each labelled in its own script.
 */
package com.evneno.shipper

enum class AppLanguage(val label: String) {
    ZH("中文"),
    EN("English"),
    RU("Русский")
}
