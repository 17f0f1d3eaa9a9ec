/*
 * Shares the activity's GenerarGuiaViewModel and reads its tariff once, when the view is made.
 * Applying a bono goes through the view model's LiveData in steps. fetchExistence checks the bono
 * and its verdict lands in existence. A bono in discount then runs fetchTariff again with that
 * bono. The tariff that comes back puts its discounted total on screen.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModel
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModelFactory

/**
 * Shows the quote's total and applies a bono to it. Offline there is no tariff, so no total.
 */
class DiscountFragment : Fragment(R.layout.fragment_discount) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same owner and factory as the activity, so this is the activity's shared instance.
        val viewModel = ViewModelProvider(requireActivity(), GenerarGuiaViewModelFactory()).get(GenerarGuiaViewModel::class.java)
        val total = view.findViewById<TextView>(R.id.txtTotal)
        val editBono = view.findViewById<EditText>(R.id.editBono)
        // Captured once: later tariff updates do not change tarifa, so the first total is what the
        // range check and the new quote use.
        val tarifa = viewModel.tariff.value
        // A null tariff leaves the total empty.
        total.text = tarifa?.strTotalPagar

        view.findViewById<Button>(R.id.btnAplicarBono).setOnClickListener {
            val bono = editBono.text.toString().trim()
            // Checks run in order: empty bono, then the total's range, then the service; the !!
            // need product, shipping type and quote to be set already.
            when {
                bono.isEmpty() -> toast("Digite el bono.")
                // Without a tariff the range check gets "".
                !viewModel.valorTotalEnElIntervaloDelDescuento(tarifa?.strTotalPagarEn ?: "") ->
                    toast("El valor total no aplica para descuento.")
                else -> viewModel.fetchExistence(bono, viewModel.product.value!!.intCodPrd,
                    viewModel.shippingType.value!!.intCodTienv, viewModel.cotizacion.value!!)
            }
        }

        // Only an answer other than "true" is shown, as the service's reason; "true" itself shows
        // nothing here.
        viewModel.existence.observe(viewLifecycleOwner) {
            if (it != null && !it.equals("true", ignoreCase = true)) toast(it)
        }
        // A bono that applies: the tariff again with the bono, on the total without discount.
        viewModel.discount.observe(viewLifecycleOwner) { bono ->
            if (bono != null) {
                // Origin is fixed to BOG in Colombia, and the destination country is Colombia; the
                // captured total before discount goes in as the primary value.
                viewModel.fetchTariff(viewModel.city.value, "BOG", "CO", "CO", viewModel.product.value!!.intCodPrd,
                    viewModel.shippingType.value!!.intCodTienv, viewModel.cotizacion.value, bono.strBono,
                    viewModel.client.value?.intCodCli ?: 0, tarifa?.strTotalPagarEn ?: "0")
            }
        }
        // The text changes only once a bono is in discount, and it then shows the discounted
        // total.
        viewModel.tariff.observe(viewLifecycleOwner) {
            if (it != null && viewModel.discount.value != null) total.text = it.strTotalConDescuento
        }
    }

    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

    companion object {
        @JvmStatic
        fun newInstance() = DiscountFragment()
    }
}
