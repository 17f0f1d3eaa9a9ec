/*
 * Pieces' measures and weights, built by CalcularPesoFragment from user input.
 */
package com.tallatro.estusolucionTranscarga.modelos

data class DatosTotalesPiezas(
    val pesoFisico: Int, val pesoVolumetrico: Int, val ancho: Int, val largo: Int, val alto: Int,
    val cantidadPiezas: Int)
