package com.tallatro.estusolucionTranscarga.modelos

/**
 * A client or receiver. intCodCli -1 marks an inactive client; intCorp 1 a corporate one.
 */
data class ClientesR(
    val intCodCli: Int, val intCorp: Int, val strNomCli: String, val strApellido: String,
    val strDireccion: String, val strCelCli: String, val strCorreo: String, val strCedula: String,
    val strCompania: String, val strCodCiu: String)
