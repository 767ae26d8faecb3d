package ru.taltara.app

/** Самообновление: код/имя версии, ссылка на APK, минимальный код версии, размер и SHA-256. */
data class Update(val code: Int, val name: String, val url: String, val min: Int, val size: Long = 0, val sha256: String = "")
