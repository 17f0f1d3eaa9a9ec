/*
 * Shows a bottom sheet where the user picks one ValorAdicional and sets its amount, working
 * through a ValoresAdicionalesViewModel shared with the activity. In onViewCreated the item list
 * is read once from the view model's current result, which must already be Success, and fills the
 * spinner. Picking an item with a positive valor fills and locks the amount field, while any other
 * item clears it and unlocks it. The add button hands a copy of the selected item, carrying the
 * typed amount, to agregarValorAdicional and then closes the sheet.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.databinding.ValoresAdicionalesBottomSheetBinding
import com.tallatro.estusolucionTranscarga.modelos.ValorAdicional
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ValoresAdicionalesBottomSheet : BottomSheetDialogFragment() {

    private var _binding: ValoresAdicionalesBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView while _binding is set; reading it outside
     * that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var valoresAdicionalesViewModel: ValoresAdicionalesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ValoresAdicionalesBottomSheetBinding.inflate(inflater, container, false)
        // Scoped to the activity, so this sheet gets the same view model instance as other screens
        // of that activity.
        valoresAdicionalesViewModel = ViewModelProvider(requireActivity()).get(ValoresAdicionalesViewModel::class.java)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires the result to be Success when the view is created; with no value yet, Loading
        // or Error, the cast throws.
        val valoresAdicionales = (valoresAdicionalesViewModel.valoresAdicionalesItems.value as ValoresAdicionalesResult.Success).valoresAdicionales
        setupSpinner(valoresAdicionales)
        setupButton()
    }

    private fun setupButton() {
        binding.botonAgregar.setOnClickListener {
            // Empty text and text that isn't a valid Int, such as a number too large, are rejected.
            if (binding.valorInput.text.toString().toIntOrNull() == null) {
                Toast.makeText(requireContext(), "Ingrese un valor", Toast.LENGTH_SHORT).show()
            } else {
                val valorAdicional = binding.valoresSpinner.selectedItem as ValorAdicional
                // For a locked item the field already holds its own valor, so the copy keeps it;
                // otherwise the typed number is used, e.g. typing 5000 on an item with valor 0
                // gives a copy with valor 5000.
                val copy = valorAdicional.copy(valor = binding.valorInput.text.toString().toInt())
                valoresAdicionalesViewModel.agregarValorAdicional(copy)
                dismiss()
            }
        }
    }

    private fun setupSpinner(valoresAdicionales: List<ValorAdicional>) {
        val valoresSpinner = binding.valoresSpinner
        val adapter = ArrayAdapter(requireContext(), R.layout.valores_adicionales_spinner, valoresAdicionales)
        adapter.setDropDownViewResource(R.layout.valores_adicionales_spinner)
        valoresSpinner.adapter = adapter
        valoresSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                parent?.let {
                    val item = it.getItemAtPosition(position) as ValorAdicional
                    // A positive valor means a fixed amount shown read-only; zero or below means
                    // the user must type one.
                    when (item.valor > 0) {
                        true -> {

                            val valorInput = binding.valorInput
                            valorInput.setText(item.valor.toString())
                            valorInput.isEnabled = false
                            // Full alpha and black text keep the disabled field as readable as an
                            // enabled one.
                            valorInput.alpha = 1f
                            valorInput.setTextColor(Color.BLACK)
                        }
                        false ->{

                            val valorInput = binding.valorInput
                            // Cleared text makes the add button refuse the item until a number is
                            // typed.
                            valorInput.setText("")
                            valorInput.isEnabled = true
                            valorInput.alpha = 1f
                            
                        }
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nada
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view isn't held while the fragment lives on.
        _binding = null
    }

    override fun getTheme() = R.style.RoundedBottomSheetDialogTheme
}
