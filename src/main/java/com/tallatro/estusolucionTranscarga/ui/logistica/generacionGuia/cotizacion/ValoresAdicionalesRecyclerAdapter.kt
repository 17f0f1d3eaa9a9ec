/*
 * Shows the chosen ValorAdicional entries in a RecyclerView and keeps the caller in step with
 * them. The adapter edits the list it was given in place: additions arrive through
 * addValorAdicional and deletions come from each row's delete button. After each change it passes
 * that same list to setValoresAdicionalesViewModel, and when a deletion leaves the list empty it
 * first calls ocultarRecycler.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.modelos.ValorAdicional

class ValoresAdicionalesRecyclerAdapter(
    private val valoresAdicionales: ArrayList<ValorAdicional>,
    private val ocultarRecycler: () -> Unit,
    private val setValoresAdicionalesViewModel: (ArrayList<ValorAdicional>) -> Unit,
) : RecyclerView.Adapter<ValoresAdicionalesRecyclerAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.valor_adicional_item, parent,false)
        // Each holder gets the delete callback, invoked with its current adapter position.
        return ViewHolder(view, ::deleteValorAdicional)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(valoresAdicionales[position], position)
    }

    fun addValorAdicional(valorAdicional: ValorAdicional) {
        valoresAdicionales.add(valorAdicional)
        // The new item is last, so its index is size - 1; a third item is inserted at 2.
        notifyItemInserted(valoresAdicionales.size - 1)
        updateValoresAdicionalesVM()
    }

    private fun deleteValorAdicional(position: Int) {
        valoresAdicionales.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one move up a place and are rebound to refresh their stored
        // position; removing index 1 of 4 leaves size 3 and rebinds indexes 1 and 2.
        for(i in position..<valoresAdicionales.size) {
            notifyItemChanged(i)
        }
        // Emptying the list lets the caller hide the RecyclerView.
        if(valoresAdicionales.isEmpty()) {
            ocultarRecycler()
        }
        updateValoresAdicionalesVM()
    }

    private fun updateValoresAdicionalesVM() {
        // Passes the adapter's own mutable list, not a copy.
        setValoresAdicionalesViewModel(this.valoresAdicionales)
    }


    override fun getItemCount(): Int {
        return valoresAdicionales.size
    }

    class ViewHolder(view: View, onClickEliminarValor: (Int) -> Unit)
        : RecyclerView.ViewHolder(view) {

            private val nombre: TextView = view.findViewById(R.id.nombreValorAdicional)
            private val valor: TextView = view.findViewById(R.id.valor)
            private val eliminarButton: ImageButton = view.findViewById(R.id.eliminarValorButton)
            private var currentPosition: Int? = null

            init {
                eliminarButton.setOnClickListener {
                    // Stays null until the first bind, so earlier clicks do nothing. The stored
                    // position goes stale once this item is removed, so the current one is used; a
                    // removed holder has none and deletes nothing.
                    currentPosition?.let {
                        bindingAdapterPosition.takeIf { posicion -> posicion != RecyclerView.NO_POSITION }?.let(onClickEliminarValor)
                    }
                }
            }

            fun bind(valorAdicional: ValorAdicional, position: Int) {
                nombre.text = valorAdicional.nombre
                // valor is shown as a plain integer with no formatting.
                valor.text = valorAdicional.valor.toString()
                currentPosition = position
            }

    }

}
