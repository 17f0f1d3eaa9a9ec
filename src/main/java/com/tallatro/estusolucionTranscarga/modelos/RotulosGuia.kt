/*
 * The printable text of a guide's label; intCantidad is the only field that can be reassigned
 * after creation.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class RotulosGuia(
    val strPedido1: String, var intCantidad: Int, val strNomCli: String, val strDirOri: String,
    val strCiudadDestino: String, val strNomDest: String, val strDirDest: String,
    val strValorFlete: String, val strValDec: String, val strValorEnvio: String,
    val strContenido: String, val strPesoPaq: String)
