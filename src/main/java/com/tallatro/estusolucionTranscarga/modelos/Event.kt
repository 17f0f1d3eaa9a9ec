package com.tallatro.estusolucionTranscarga.modelos

/**
 * Wraps a LiveData value that must be handled once.
 */
class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
