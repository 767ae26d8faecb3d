package ru.taltara.app

/** Сообщение чата. */
data class ChatMessage(val who: String, val text: String, val ts: Long, val id: Long = 0)
