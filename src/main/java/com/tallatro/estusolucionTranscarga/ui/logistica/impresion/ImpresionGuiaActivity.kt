package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Prints a guide's labels on a Bixolon printer paired over Bluetooth (SPP).
 */
class ImpresionGuiaActivity : AppCompatActivity() {

    lateinit var viewModel: ImpresionRotulosViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ImpresionRotulosViewModel::class.java)
    }

    companion object {
        /** The logical name the printer's entry is saved under. */
        const val SPP_PRINTER_NAME = "SPPPrinter"
    }
}
