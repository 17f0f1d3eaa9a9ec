/*
 * Loads the additional charges for a shipment quote from a SOAP service and exposes them to the UI
 * as LiveData. fetchValoresAdicionalesItems posts Loading, then builds and sends the request on
 * the IO dispatcher. It maps each returned row to a ValorAdicional and posts Success or Error.
 * reset returns that state to null, and agregarValorAdicional hands a chosen item to observers
 * through a separate event stream.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tallatro.estusolucionTranscarga.modelos.Event
import com.tallatro.estusolucionTranscarga.modelos.ValorAdicional
import com.tallatro.estusolucionTranscarga.soap.SoapClient
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.ksoap2.serialization.SoapObject

class ValoresAdicionalesViewModel : ViewModel() {

    private val namespace = "http://tempuri.org/"
    private val metodoValoresAdicionales = "ListaValoresAdicionales"
    private val sessionManager = SessionManager.getInstance()

    /**
     * Null until the first fetch and again after reset, so observers can tell an idle state from
     * Loading.
     */
    private val _valoresAdicionalesItems = MutableLiveData<ValoresAdicionalesResult?>(null)
    val valoresAdicionalesItems: LiveData<ValoresAdicionalesResult?>
        get() = _valoresAdicionalesItems

    private val _agregarValorEvent = MutableLiveData<Event<ValorAdicional>>()
    val agregarValorEvent: LiveData<Event<ValorAdicional>>
        get() = _agregarValorEvent

    fun fetchValoresAdicionalesItems(
        ciudad: String,
        codigoProducto: Int,
        codigoTipoEnvio: Int,
        oficina: String
    ) {
        // Runs off the main thread, which is why every update inside uses postValue instead of
        // assigning value.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _valoresAdicionalesItems.postValue(ValoresAdicionalesResult.Loading)

                val request = SoapObject(namespace, metodoValoresAdicionales)
                // Country is fixed to CO, and the two numeric codes are sent as strings.
                request.addProperty("strPais", "CO")
                request.addProperty("strCiudad", ciudad)
                request.addProperty("strCodPrdo", codigoProducto.toString())
                request.addProperty("strCodtipEnv", codigoTipoEnvio.toString())
                request.addProperty("strOficina", oficina)

                val response =
                    SoapClient.sendRequest(
                        request,
                        namespace + metodoValoresAdicionales,
                        sessionManager.baseUrl
                    ) as SoapObject


                // The rows are nested two levels below the second property of the response
                val diffgram = response.getProperty(1) as SoapObject
                val dataSet = diffgram.getProperty(0) as SoapObject


                val myValoresAdicionalesItems = arrayListOf<ValorAdicional>()


                // Each child of the data set is one row. A row whose CODCONCEPTO or VALCONCEPTO is
                // not an integer string throws, and the whole fetch ends as Error.
                for (i in 0 until dataSet.propertyCount) {
                    val fila = dataSet.getProperty(i) as SoapObject
                    myValoresAdicionalesItems.add(
                        ValorAdicional(
                            fila.getProperty("CODCONCEPTO").toString().toInt(),
                            fila.getProperty("DESCONCEPTO").toString(),
                            fila.getProperty("VALCONCEPTO").toString().toInt()
                        )
                    )
                }

                // An empty list is reported as Error with the message empty, not as an empty
                // Success.
                if (myValoresAdicionalesItems.isEmpty()) {
                    _valoresAdicionalesItems.postValue(ValoresAdicionalesResult.Error("empty"))
                } else {
                    _valoresAdicionalesItems.postValue(ValoresAdicionalesResult.Success(myValoresAdicionalesItems))
                }
            } catch (e: Exception) {
                // Any failure is logged and posted as Error, so observers don't stay on Loading.
                Log.e("ValoresAdicionales", e.message.toString())
                _valoresAdicionalesItems.postValue(ValoresAdicionalesResult.Error(e.message.toString()))
            }
        }
    }

    fun reset() {
        // Assigns value directly, so it must be called from the main thread.
        _valoresAdicionalesItems.value = null
    }

    fun agregarValorAdicional(valorAdicional: ValorAdicional) {
        // Wraps the item in Event, giving observers a separate channel from the fetch results.
        _agregarValorEvent.value = Event(valorAdicional)
    }
}
