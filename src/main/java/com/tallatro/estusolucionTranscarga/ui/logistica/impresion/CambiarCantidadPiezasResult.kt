/*
 * States of one request: Loading and Success carry nothing, and Error carries its message text.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

sealed class CambiarCantidadPiezasResult {
    object Loading : CambiarCantidadPiezasResult()
    object Success : CambiarCantidadPiezasResult()
    data class Error(val message: String) : CambiarCantidadPiezasResult()
}
