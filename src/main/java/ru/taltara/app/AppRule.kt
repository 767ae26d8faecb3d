package ru.taltara.app

/** Правило по приложениям: режим и список пакетов. */
data class AppRule(val mode: String, val packages: List<String>, val preset: Boolean = false)
