/*
 * A payment method; sendGuia sends intCodigoF as the intFormaPago value.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class FormaDePagoList(val intCodigoF: Int, val strNombreF: String)
