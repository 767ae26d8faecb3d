package ru.taltara.app

/** Денежная операция по балансу. `declined` — платёж не прошёл. */
data class Money(val amount: Double, val date: String, val what: String, val declined: Boolean = false)
