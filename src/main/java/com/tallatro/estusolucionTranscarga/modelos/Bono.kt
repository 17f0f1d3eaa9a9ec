/*
 * A bono's value, read from the BONO column of ConsultarBono.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class Bono(val strBono: String)
