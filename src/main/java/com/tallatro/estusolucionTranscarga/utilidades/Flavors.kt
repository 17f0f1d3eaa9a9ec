/*
 * Holds the string identifiers of the two build flavors.
 */
package com.tallatro.estusolucionTranscarga.utilidades

object Flavors {
    const val TRANSCARGA = "transcarga"
    const val ALIANZA_LOGISTICA = "alianzaLogistica"
}
