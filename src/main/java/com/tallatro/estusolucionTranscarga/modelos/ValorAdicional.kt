/*
 * Holds a codigo, nombre and valor; toString returns only nombre, which an ArrayAdapter shows as
 * the row text.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class ValorAdicional(
    val codigo: Int, val nombre: String, val valor: Int) {
    override fun toString(): String {
        return nombre
    }
}
