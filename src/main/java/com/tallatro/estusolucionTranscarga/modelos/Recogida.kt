/*
 * A pickup and its client; sendGuia takes its id as intRecogida.
 */
package com.tallatro.estusolucionTranscarga.modelos

import java.io.Serializable

data class Recogida(val id: Int, val codCli: Int) : Serializable
