/*
 * Each function shows a short toast on the given context, in Spanish, saying that printing text or
 * an image failed.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

import android.content.Context
import android.widget.Toast

fun printTextErrorHandler(context: Context) {
    Toast.makeText(context, "No se pudo imprimir el texto", Toast.LENGTH_SHORT).show()
}

fun printBitmapErrorHandler(context: Context) {
    Toast.makeText(context, "No se pudo imprimir la imagen", Toast.LENGTH_SHORT).show()
}
