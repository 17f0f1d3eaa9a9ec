package com.tallatro.estusolucionTranscarga.modelo_db

/**
 * A guide's status update stored on the device, not yet sent.
 */
data class ActualizacionEstadoGuiaEntity(val nroGuia: String)
