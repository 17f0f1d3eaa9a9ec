/*
 * Quote figures: weight, pieces, declared value, corporate flag, discount.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class Cotizacion(
    val weight: Int, val pieces: Int, val vrDeclarado: Int, val blCorporative: Boolean, val vrDiscount: Int)
