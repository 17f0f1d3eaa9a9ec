/*
 * A guide as the guias table stores it, one text column per field; codest is written as its
 * decimal text and parsed back when read, and every field after dircli defaults to empty or 0.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class GuiasD(
    val strGuia: String, val descon: String, val strDestinatario: String, val valpag: String,
    val pespaq: String, val dirdes: String, val remitente: String, val teldes: String,
    val dircli: String, val nomprd: String = "", val pedido1: String = "", val nomforpag: String = "",
    val estado: String = "", val codest: Int = 0, val imgweb: String = "", val telcli: String = "",
    val valdec: String = "", val obsgen: String = "")
