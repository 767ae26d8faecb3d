package ru.taltara.app

/** Одна услуга пользователя. */
data class Service(
    val usi: Int, val title: String, val tariff: String, val cost: Double, val listCost: Double,
    val group: String, val kind: String, val status: String, val expire: String?,
    val entry: String?, val trafficRx: Long, val trafficTx: Long, val autoBill: Boolean,
    val connectable: Boolean,
    val switchable: Boolean,
    /** Имя устройства; пусто, если не задано. */
    val device: String = "",
    /** Пояснение; пусто, если не задано. */
    val poyasnenie: String = "")
