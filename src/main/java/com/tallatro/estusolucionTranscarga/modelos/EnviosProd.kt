package com.tallatro.estusolucionTranscarga.modelos

import java.io.Serializable

/**
 * A shipping type. cantidadMaxPiezas of 0 or less means no piece limit.
 */
data class EnviosProd(val intCodTienv: Int, val cantidadMaxPiezas: Int, val strNomEnv: String) : Serializable
