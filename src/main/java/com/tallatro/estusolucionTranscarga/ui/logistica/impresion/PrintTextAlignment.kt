/*
 * Three text alignments to choose from: left, centre or right.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

enum class PrintTextAlignment { LEFT, CENTER, RIGHT }
