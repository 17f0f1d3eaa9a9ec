package com.tallatro.estusolucionTranscarga.modelos

/**
 * The tariff's totals, formatted with "$"; the fields ending in En are the same totals as plain
 * numbers.
 */
data class ValorTarifa(
    val strSubImpuesto: String, val strTotalImpuesto: String, val strTotalPagar: String,
    val strTotalConDescuento: String, val strSubImpuestoEn: String, val strTotalImpuestoEn: String,
    val strTotalPagarEn: String, val strTotalConDescuentoEn: String)
