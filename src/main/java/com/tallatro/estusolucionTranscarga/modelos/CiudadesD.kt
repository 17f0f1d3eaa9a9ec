/*
 * A destination city with its code and office, passed as an extra.
 */
package com.tallatro.estusolucionTranscarga.modelos

import java.io.Serializable

data class CiudadesD(val strCodCiuDe: String, val strOficina: String, val strNomCiuDe: String) : Serializable
