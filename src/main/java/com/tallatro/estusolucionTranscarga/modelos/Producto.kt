/*
 * A product, code and name, passed to the guide screen.
 */
package com.tallatro.estusolucionTranscarga.modelos

import java.io.Serializable

data class Producto(val intCodPrd: Int, val strNomPrd: String) : Serializable
