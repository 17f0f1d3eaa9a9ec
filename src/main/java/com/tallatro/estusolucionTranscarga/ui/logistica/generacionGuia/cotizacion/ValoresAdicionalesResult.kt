/*
 * Models the three states of loading the ValorAdicional list; the bottom sheet reads items only
 * from Success.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion

import com.tallatro.estusolucionTranscarga.modelos.ValorAdicional

sealed class ValoresAdicionalesResult{
    object Loading : ValoresAdicionalesResult()
    data class Success(val valoresAdicionales: List<ValorAdicional>) : ValoresAdicionalesResult()
    data class Error(val message: String) : ValoresAdicionalesResult()
}
