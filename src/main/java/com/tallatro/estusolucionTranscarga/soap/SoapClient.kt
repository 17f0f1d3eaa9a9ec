package com.tallatro.estusolucionTranscarga.soap

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

object SoapClient {
    private const val TIMEOUT = 30000

    /**
     * Sends the request as SOAP 1.2 in the way SoapClientTariff does. Returns the whole body when
     * bodyIn is true, else the response's single result, which is null for an empty reply.
     */
    fun sendRequest(request: SoapObject, soapAction: String, url: String, bodyIn: Boolean = false): Any? {
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER12)
        envelope.implicitTypes = true
        envelope.dotNet = true
        envelope.setOutputSoapObject(request)
        val httpTransport = HttpTransportSE(url, TIMEOUT)
        httpTransport.debug = true
        httpTransport.call(soapAction, envelope)
        return if (bodyIn) envelope.bodyIn else envelope.response
    }
}
