/*
 * Text helpers for the order screens. They mask an identity number, translate order status codes,
 * describe where the driver stands, and format an order's creation time for display.
 */
package com.evneno.shipper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Keeps the first two and last two characters and stars the rest; four or fewer are all starred. */
fun maskIdentityNumber(number: String): String {
    val clean = number.trim()
    if (clean.length <= 4) return "*".repeat(clean.length)
    // For example, "AB12345CD" (nine characters) becomes "AB" plus five stars plus "CD". The
    // length check above keeps the star count from going negative.
    return clean.take(2) + "*".repeat(clean.length - 4) + clean.takeLast(2)
}

/**
 * An unknown status code is shown exactly as received, untranslated.
 */
internal fun statusText(language: AppLanguage, status: String): String = when (status) {
    "Bidding" -> tr(language, "报价中", "Bidding", "Сбор ставок")
    "CarrierSelected" -> tr(language, "已选择承运商", "Carrier selected", "Перевозчик выбран")
    "AwaitingPickup" -> tr(language, "等待取货", "Awaiting pickup", "Ожидает забора")
    "InTransit" -> tr(language, "运输中", "In transit", "В пути")
    "Delivered" -> tr(language, "已送达", "Delivered", "Доставлено")
    "Completed" -> tr(language, "已完成", "Completed", "Завершено")
    "Local draft" -> tr(language, "本地草稿", "Local draft", "Локальный черновик")
    else -> status
}

/** The carrier's shipment note when it gave one, else what the order status says of the driver. */
internal fun driverStatus(language: AppLanguage, order: LoadOrder): String = order.shipmentStatus.ifBlank {
    // Reached only when shipmentStatus is blank. Any status not listed here, Bidding included,
    // reads as no driver yet.
    when (order.status) {
        "CarrierSelected", "AwaitingPickup" -> tr(language, "司机待取货", "Driver assigned, not picked up", "Водитель назначен, груз не забран")
        "InTransit" -> tr(language, "司机运输中", "Driver on the way", "Водитель в пути")
        "Delivered", "Completed" -> tr(language, "司机已送达", "Driver delivered", "Водитель доставил")
        else -> tr(language, "未分配司机", "No driver yet", "Водитель не назначен")
    }
}

/**
 * Zero or negative timestamps count as missing. Other values are formatted in the device's default
 * time zone as year-month-day and 24-hour hour:minute.
 */
internal fun formatOrderCreatedTime(language: AppLanguage, createdAtMs: Long): String =
    if (createdAtMs <= 0L) tr(language, "未知", "Unknown", "Неизвестно")
    else SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(Date(createdAtMs))
