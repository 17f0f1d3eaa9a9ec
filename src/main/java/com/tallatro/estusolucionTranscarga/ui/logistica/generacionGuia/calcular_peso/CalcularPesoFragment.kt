package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.calcular_peso

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.modelos.DatosTotalesPiezas
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModel
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModelFactory
import kotlin.math.ceil
import kotlin.math.max

/**
 * Works out the weight to charge from the pieces and their measures, and hands it back to the
 * quote screen through the activity's view model.
 */
class CalcularPesoFragment : Fragment(R.layout.fragment_calcular_peso) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity(), GenerarGuiaViewModelFactory()).get(GenerarGuiaViewModel::class.java)
        val campos = listOf(R.id.editPiezas, R.id.editPesoFisico, R.id.editAncho, R.id.editLargo, R.id.editAlto)
            .map { view.findViewById<EditText>(it) }

        view.findViewById<Button>(R.id.btnCalcular).setOnClickListener {
            if (campos.any { it.text.toString().isBlank() }) {
                Toast.makeText(requireContext(), "Complete todos los campos.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val (piezas, pesoFisico, ancho, largo, alto) = campos.map { it.text.toString().trim().toInt() }
            // Volumetric kg: 400 kg per cubic metre, from the measures in cm, rounded up.
            val pesoVolumetrico = ceil(ancho.toDouble() * largo * alto * piezas * 400 / 1_000_000).toInt()
            viewModel.datostotalesPiezas = DatosTotalesPiezas(pesoFisico, pesoVolumetrico, ancho, largo, alto, piezas)
            // The quote screen's observer fills weight and count from these.
            viewModel.peso.value = max(pesoFisico, pesoVolumetrico)
            parentFragmentManager.popBackStack()
        }
    }
}
