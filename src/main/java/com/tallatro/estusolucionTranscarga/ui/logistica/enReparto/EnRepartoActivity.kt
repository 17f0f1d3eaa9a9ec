package com.tallatro.estusolucionTranscarga.ui.logistica.enReparto

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

/**
 * The deliveries screen: loads the user's guides and the states when it opens.
 */
class EnRepartoActivity : AppCompatActivity() {

    lateinit var viewModel: EnRepartoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(EnRepartoViewModel::class.java)
        viewModel.fetchGuias(this)
        viewModel.fetchEstados(this)
    }
}
