package ru.taltara.app

/** Данные аккаунта и список услуг. */
data class Account(
    val name: String, val uid: Int, val login: String,
    val balance: Double, val credit: Double,
    val nextCharge: String?, val nextAmount: Double, val enough: Boolean,
    val activeUsi: Int, val unread: Int, val phone: String,
    val services: List<Service>,
)
