package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

/**
 * UnifiedPOS escape sequences for printNormal: 0 normal, 4 to 6 left, centre and right alignment,
 * 17 to 24 width 1 to 8 times, 25 to 32 height 1 to 8 times.
 */
object EscapeSequence {
    private const val ESC = "\u001b"

    fun getString(index: Int): String = when (index) {
        0 -> "$ESC|N"
        4 -> "$ESC|lA"
        5 -> "$ESC|cA"
        6 -> "$ESC|rA"
        in 17..24 -> "$ESC|${index - 16}hC"
        in 25..32 -> "$ESC|${index - 24}vC"
        else -> ""
    }
}
