/*
 * Builds ksoap2 requests for the guide service's operations and sends them through SoapClient to
 * the base URL that SessionManager holds; each SOAP action is the namespace followed by the
 * operation name. The private call helper runs one request, turns the raw answer into the wanted
 * type with a parse lambda and reports it through ApiResponseCallback, while any failure in
 * sending or parsing goes to onError. DataSet answers are unwrapped by firstRow. fetchTariff
 * instead hands its values to SoapClientTariff with the same base URL.
 */
package com.tallatro.estusolucionTranscarga.repositories

import com.tallatro.estusolucionTranscarga.modelos.Bono
import com.tallatro.estusolucionTranscarga.modelos.CiudadesD
import com.tallatro.estusolucionTranscarga.modelos.ClientesR
import com.tallatro.estusolucionTranscarga.modelos.Cotizacion
import com.tallatro.estusolucionTranscarga.modelos.DatosTotalesPiezas
import com.tallatro.estusolucionTranscarga.modelos.FormaDePagoList
import com.tallatro.estusolucionTranscarga.modelos.ValorTarifa
import com.tallatro.estusolucionTranscarga.soap.SoapClient
import com.tallatro.estusolucionTranscarga.soap.SoapClientTariff
import com.tallatro.estusolucionTranscarga.utilidades.ApiResponseCallback
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager
import kotlin.concurrent.thread
import org.ksoap2.serialization.SoapObject

/**
 * The guide flow's web-service calls. Each runs on a background thread and answers through its
 * callback there.
 */
class GenerarGuiaRepository {

    /**
     * Also the prefix of each SOAP action, which is this namespace followed by the request's
     * operation name, as for ExisteBono.
     */
    private val namespace = "http://tempuri.org/"
    /**
     * baseUrl is read inside each call's thread, so a change in SessionManager applies from the
     * next request on.
     */
    private val sessionManager = SessionManager.getInstance()

    private fun <T> call(callback: ApiResponseCallback<T>, request: SoapObject, parse: (Any?) -> T) {
        // A new plain thread per call; nothing cancels it, and the callback runs on that thread,
        // not on the main one.
        thread {
            // Parsing runs inside the try, so a cast or toInt failure in parse reaches onError
            // just as a network failure does.
            val result = try {
                parse(SoapClient.sendRequest(request, namespace + request.name, sessionManager.baseUrl))
            } catch (e: Exception) {
                // When the exception has no message, toString supplies at least its class name.
                callback.onError(e.message ?: e.toString())
                // Leaving the thread here keeps onSuccess from also running after an error.
                return@thread
            }
            // onSuccess runs outside the try, so an exception thrown by the callback itself is not
            // turned into onError.
            callback.onSuccess(result)
        }
    }

    /**
     * The first row of a DataSet result: result → diffgram → NewDataSet → row. No row throws.
     */
    private fun firstRow(response: Any?): SoapObject {
        // When the answer lacks this nesting, as when property 1 is missing or not a SoapObject,
        // the access or cast throws and call reports it through onError.
        val diffgram = (response as SoapObject).getProperty(1) as SoapObject
        // Only the first row is read; any further rows are not looked at.
        return (diffgram.getProperty(0) as SoapObject).getProperty(0) as SoapObject
    }

    fun searchClient(strId: String, callback: ApiResponseCallback<ClientesR>) {
        val request = SoapObject(namespace, "BuscarCliente")
        request.addProperty("strDocumento", strId)
        // CODCLI and CORP must be integer text, or toInt throws and the search ends in onError.
        call(callback, request) { response ->
            val row = firstRow(response)
            val text = { name: String -> row.getProperty(name).toString() }
            ClientesR(text("CODCLI").toInt(), text("CORP").toInt(), text("NOMCLI"), text("APELLIDO"),
                text("DIRECCION"), text("CELCLI"), text("CORREO"), text("CEDULA"), text("COMPANIA"), text("CODCIU"))
        }
    }

    fun fetchTariff(city: CiudadesD, strCiudadOri: String, strPaisOri: String, strPaisDes: String, intCodProd: Int,
                    intCodTienv: Int, strPeso: String, strValorDec: String, strValorAse: String, strBono: String,
                    strCantidad: String, intCodCli: Int, strValuePrimary: String, valorAdicional: String,
                    callback: ApiResponseCallback<ValorTarifa>) {
        // Unlike the other calls, this one goes through SoapClientTariff, passing the session's
        // base URL along with the quote values.
        SoapClientTariff.fetchTariff(city, strCiudadOri, strPaisOri, strPaisDes, intCodProd, intCodTienv, strPeso,
            strValorDec, strValorAse, strBono, strCantidad, intCodCli, strValuePrimary, sessionManager.baseUrl,
            valorAdicional, callback)
    }

    /**
     * Answers the service's text: "true" when the bono applies, else why it does not.
     */
    fun fetchExistence(strBono: String, intCodPrd: Int, intCodTienv: Int, intCorporativo: Int, intPiezas: Int,
                       callback: ApiResponseCallback<String>) {
        val request = SoapObject(namespace, "ExisteBono")
        request.addProperty("strBono", strBono)
        request.addProperty("intCodPrd", intCodPrd)
        request.addProperty("intCodTienv", intCodTienv)
        request.addProperty("intCorporativo", intCorporativo)
        request.addProperty("intPiezas", intPiezas)
        // The answer is passed on as text; DiscountFragment shows any answer other than "true", in
        // any case, as the reason.
        call(callback, request) { it.toString() }
    }

    fun fetchDiscount(strBono: String, callback: ApiResponseCallback<Bono>) {
        val request = SoapObject(namespace, "ConsultarBono")
        request.addProperty("strBono", strBono)
        // A bono with no row makes firstRow throw, which reaches the callback as onError.
        call(callback, request) { Bono(firstRow(it).getProperty("BONO").toString()) }
    }

    /**
     * Generates the guide and answers its number.
     */
    fun sendGuia(client: ClientesR?, receiver: ClientesR?, cotizacion: Cotizacion?, tariff: ValorTarifa?,
                 intCodPrd: Int, intCodTienv: Int, strObs: String, strContent: String, pedido1: String,
                 chkfactura: Boolean, formaPago: FormaDePagoList?, imagenes: String, strBono: String,
                 idRecogida: Int, strCiudadDest: String, datosPiezas: DatosTotalesPiezas,
                 callback: ApiResponseCallback<String>) {
        // A missing client, receiver, quote, tariff or payment method falls back to 0, "" or "0"
        // instead of failing.
        val request = SoapObject(namespace, "GenerarGuia")
        request.addProperty("intCodCli", client?.intCodCli ?: 0)
        request.addProperty("strNomDest", receiver?.strNomCli ?: "")
        request.addProperty("strApeDest", receiver?.strApellido ?: "")
        request.addProperty("strDirDest", receiver?.strDireccion ?: "")
        request.addProperty("strCelDest", receiver?.strCelCli ?: "")
        request.addProperty("strCedDest", receiver?.strCedula ?: "")
        request.addProperty("strCiudadDest", strCiudadDest)
        request.addProperty("intCodPrd", intCodPrd)
        request.addProperty("intCodTienv", intCodTienv)
        request.addProperty("intPeso", cotizacion?.weight ?: 0)
        request.addProperty("intPiezas", cotizacion?.pieces ?: 0)
        request.addProperty("intValorDec", cotizacion?.vrDeclarado ?: 0)
        // Sends the plain-number total, strTotalPagarEn, not the one formatted with "$".
        request.addProperty("strTotal", tariff?.strTotalPagarEn ?: "0")
        // The measures come from datosPiezas, which CalcularPesoFragment fills, while weight and
        // pieces come from the quote.
        request.addProperty("intPesoVolumetrico", datosPiezas.pesoVolumetrico)
        request.addProperty("intAncho", datosPiezas.ancho)
        request.addProperty("intLargo", datosPiezas.largo)
        request.addProperty("intAlto", datosPiezas.alto)
        request.addProperty("strObs", strObs)
        request.addProperty("strContenido", strContent)
        request.addProperty("strPedido1", pedido1)
        request.addProperty("blFactura", chkfactura)
        request.addProperty("intFormaPago", formaPago?.intCodigoF ?: 0)
        request.addProperty("strImagenes", imagenes)
        request.addProperty("strBono", strBono)
        request.addProperty("intRecogida", idRecogida)
        // The service's answer, the new guide's number, is passed on as text.
        call(callback, request) { it.toString() }
    }
}
