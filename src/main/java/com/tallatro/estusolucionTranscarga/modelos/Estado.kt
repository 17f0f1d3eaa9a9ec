/*
 * A guide state, code and name, cached in the estados table.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class Estado(val codest: String, val nomest: String)
