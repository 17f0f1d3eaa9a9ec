package com.tallatro.estusolucionTranscarga.soap;

import com.tallatro.estusolucionTranscarga.modelos.CiudadesD;
import com.tallatro.estusolucionTranscarga.modelos.ValorTarifa;
import com.tallatro.estusolucionTranscarga.utilidades.ApiResponseCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapClientTariff {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String ACTION_TARIFA_ENVIO = "TarifaEnvio";
    private static final int timeout = 30000;

    /**
     * Starts the TarifaEnvio call on a new single-thread executor and returns at once. The
     * callback therefore runs on that background thread, not on the caller's thread. The executor
     * is shut down after the call, so its thread ends with it.
     */
    public static void fetchTariff(CiudadesD city, String strCiudadOri, String strPaisOri, String strPaisDes, int intCodProd, int intCodTienv, String strPeso, String strValorDec, String strValorAse, String strBono, String strCantidad, int intCodCli, String strValuePrimary, String baseUrl, String valorAdicional, final ApiResponseCallback<ValorTarifa> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                SoapObject request = new SoapObject(NAMESPACE, ACTION_TARIFA_ENVIO);
                request.addProperty("strOficina", city.getStrOficina());
                request.addProperty("strCiudadOri", strCiudadOri);
                request.addProperty("strPaisOri", strPaisOri);
                request.addProperty("strPaisDes", strPaisDes);
                request.addProperty("intCodProd", intCodProd);
                request.addProperty("intCodTienv", intCodTienv);
                request.addProperty("strPeso", strPeso);
                request.addProperty("strValorDec", strValorDec);
                request.addProperty("strValorAse", strValorAse);
                request.addProperty("strCiudadDest", city.getStrCodCiuDe());
                request.addProperty("strBono", strBono);
                request.addProperty("strValorTotalPrimario", strValuePrimary);
                request.addProperty("strValorAdic", valorAdicional);
                request.addProperty("intCodCli", intCodCli);
                // A blank or non-numeric strCantidad makes parseInt throw before any request is
                // sent. The outer catch reports it through onError with the exception message.
                request.addProperty("intCantidad", Integer.parseInt(strCantidad));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                // Leaves out xsi:type attributes, so each value is sent as plain text.
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                // Qualifies the parameters with the .NET-style namespace that an ASP.NET service
                // expects.
                envelope.dotNet = true;

                // The timeout is in milliseconds, so 30000 is 30 seconds.
                HttpTransportSE httpTransport = new HttpTransportSE(baseUrl, timeout);
                httpTransport.debug = true;

                try {
                    httpTransport.call(NAMESPACE + ACTION_TARIFA_ENVIO, envelope);

                    // A reply that is not a SoapObject counts as a server error and is not parsed.
                    if (envelope.getResponse() instanceof SoapObject) {
                        SoapObject response = (SoapObject) envelope.bodyIn;
                        callback.onSuccess(parseTariffResponse(response));
                    } else {
                        callback.onError("Error de respuesta del servidor");
                    }
                } catch (Exception e) {
                    // Si ocurre un error durante la llamada SOAP, se notifica
                    callback.onError(e.getMessage());
                }
            } catch (Exception e) {
                // Capturar cualquier error y devolverlo mediante el callback
                callback.onError(e.getMessage());
            }
        });
        executor.shutdown();
    }

    /**
     * Walks result → second child (the diffgram) → its dataset → first row of the DataSet-shaped
     * reply. A missing column makes getProperty throw, and the inner catch turns that into onError.
     */
    private static ValorTarifa parseTariffResponse(SoapObject response) {
        SoapObject result = (SoapObject) response.getProperty(0);
        SoapObject diffgram = (SoapObject) result.getProperty(1);
        if (diffgram.getPropertyCount() > 0) {
            SoapObject dataSet = (SoapObject) diffgram.getProperty(0);
            if (dataSet.getPropertyCount() > 0) {
                SoapObject valorTarifa = (SoapObject) dataSet.getProperty(0);
                return new ValorTarifa(
                        valorTarifa.getProperty("SUBIMPUESTOS").toString(),
                        valorTarifa.getProperty("TOTALIMPUESTOS").toString(),
                        valorTarifa.getProperty("TOTALPAGAR").toString(),
                        valorTarifa.getProperty("TOTALCONDESCUENTO").toString(),
                        valorTarifa.getProperty("SUBIMPUESTOSSINSIGNO").toString(),
                        valorTarifa.getProperty("TOTALIMPUESTOSSINSIGNO").toString(),
                        valorTarifa.getProperty("TOTALPAGARSINSIGNO").toString(),
                        valorTarifa.getProperty("TOTALCONDESCUENTOSINSIGNO").toString()
                );
            }
        }
        // An empty diffgram or dataset returns null, so onSuccess can receive a null tariff.
        return null;
    }
}
