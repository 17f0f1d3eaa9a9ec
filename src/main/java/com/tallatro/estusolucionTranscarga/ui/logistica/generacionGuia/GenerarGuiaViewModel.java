/*
 * Holds the state of the guide-generation form as LiveData: city, product, shipping type, sender,
 * receiver, tariff, discount, quotation, pickup and payment method. Screens fill these holders
 * through the setters, and repository callbacks publish their results with postValue, which works
 * from any thread. sendGuia reads the current values of the holders. When a connection is
 * available it hands them to the repository and posts the outcome into the base class's guide
 * result; otherwise it stores the guide locally through saveOfflineGuia. fetchExistence leads into
 * fetchDiscount, and both tariff requests add the sum of valoresAdicionales.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.tallatro.estusolucionTranscarga.modelos.Bono;
import com.tallatro.estusolucionTranscarga.modelos.CiudadesD;
import com.tallatro.estusolucionTranscarga.modelos.ClientesR;
import com.tallatro.estusolucionTranscarga.modelos.Cotizacion;
import com.tallatro.estusolucionTranscarga.modelos.DatosTotalesPiezas;
import com.tallatro.estusolucionTranscarga.modelos.EnviosProd;
import com.tallatro.estusolucionTranscarga.modelos.FormaDePagoList;
import com.tallatro.estusolucionTranscarga.modelos.Producto;
import com.tallatro.estusolucionTranscarga.modelos.Recogida;
import com.tallatro.estusolucionTranscarga.modelos.ValorAdicional;
import com.tallatro.estusolucionTranscarga.modelos.ValorTarifa;
import com.tallatro.estusolucionTranscarga.utilidades.ApiResponseCallback;
import com.tallatro.estusolucionTranscarga.utilidades.Base64UtilsKt;
import com.tallatro.estusolucionTranscarga.utilidades.NetworkUtilsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class GenerarGuiaViewModel extends GenerarGuiaBaseViewModel {

    private final static String TAG = "GenerateGuiaViewModel";
    private final MutableLiveData<CiudadesD> city = new MutableLiveData<>();
    private final MutableLiveData<Producto> product = new MutableLiveData<>();
    private final MutableLiveData<EnviosProd> shippingType = new MutableLiveData<>();
    private final MutableLiveData<ClientesR> client = new MutableLiveData<>();
    private final MutableLiveData<ClientesR> receiver = new MutableLiveData<>();
    private final MutableLiveData<ValorTarifa> tariff = new MutableLiveData<>();
    private final MutableLiveData<Bono> discount = new MutableLiveData<>();
    private final MutableLiveData<Cotizacion> cotizacion = new MutableLiveData<>();
    private final MutableLiveData<Recogida> recogida = new MutableLiveData<>();
    private final MutableLiveData<FormaDePagoList> ListForm = new MutableLiveData<>();
    private final MutableLiveData<String> existence = new MutableLiveData<>();
    public MutableLiveData<Integer> peso = new MutableLiveData<>(0);
    /**
     * Starts with every total at zero; sendGuia treats a physical weight of 0 as "not measured".
     */
    public DatosTotalesPiezas datostotalesPiezas = new DatosTotalesPiezas(0, 0, 0, 0, 0, 0);
    /**
     * With both bounds at 0, no discount interval is set and every total is accepted.
     */
    private int minimoValorConDescuento = 0;
    private int maximoValorConDescuento = 0;

    public void setIntervaloValorTotalConDescuento(int minValor, int maxValor) {
        this.minimoValorConDescuento = minValor;
        this.maximoValorConDescuento = maxValor;
    }

    /**
     * Inclusive range check. With bounds 1000 and 5000, "5000" gives true and "5001" gives false.
     * "50.5" gives false because parseInt throws on it. When both bounds are 0, it returns true
     * before any parsing.
     */
    public boolean valorTotalEnElIntervaloDelDescuento(String valorTotal) {
        if (minimoValorConDescuento == 0 && maximoValorConDescuento == 0) {
            return true;
        }
        try {
            int value = Integer.parseInt(valorTotal);
            if (value >= minimoValorConDescuento && value <= maximoValorConDescuento) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public LiveData<Recogida> getRecogida() {
        return recogida;
    }

    /**
     * The setters use setValue, so they must run on the main thread, while the repository
     * callbacks below use postValue.
     */
    public void setRecogida(Recogida recogida) {
        this.recogida.setValue(recogida);
    }

    /**
     * Unlike most getters here, this returns the mutable holder, so callers can write to it
     * directly.
     */
    public MutableLiveData<FormaDePagoList> getListForm() {
        return ListForm;
    }

    public MutableLiveData<Bono> getDiscount() {
        return discount;
    }

    public void setDiscount(Bono discount) {
        this.discount.setValue(discount);
    }

    public void setListForm(FormaDePagoList listForm) {
        this.ListForm.setValue(listForm);
    }

    public LiveData<ClientesR> getReceiver() {
        return receiver;
    }

    public void setReceiver(ClientesR receiver) {
        this.receiver.setValue(receiver);
    }

    public LiveData<Cotizacion> getCotizacion() {
        return cotizacion;
    }

    public void setCotizacion(Cotizacion cotizacion) {
        this.cotizacion.setValue(cotizacion);
    }

    public LiveData<ClientesR> getClient() {
        return client;
    }

    public void setClient(ClientesR client) {
        this.client.setValue(client);
    }

    public LiveData<ValorTarifa> getTariff() {
        return tariff;
    }

    public void setTariff(ValorTarifa tariff) {
        this.tariff.setValue(tariff);
    }

    public LiveData<EnviosProd> getShippingType() {
        return shippingType;
    }

    public void setShippingType(EnviosProd shippingType) {
        this.shippingType.setValue(shippingType);
    }

    public LiveData<CiudadesD> getCity() {
        return city;
    }

    public LiveData<Producto> getProduct() {
        return product;
    }

    public void setProduct(Producto product) {
        this.product.setValue(product);
    }

    public void setCity(CiudadesD city) {
        this.city.setValue(city);
    }

    public LiveData<String> getExistence() {
        return existence;
    }

    /**
     * Sends the guide online when there is a connection and saves it offline otherwise. Each
     * branch needs a different set of holders to be filled first.
     */
    public void sendGuia(String strObs, String strContent, String pedido1, boolean chkfactura, List<Bitmap> lstImg, Context context) {
        if (NetworkUtilsKt.isInternetConnectionAvailable(context)) {
            String imagenbase64 = "";
            // Each bitmap is encoded at quality 80 and followed by a comma, and the substring then
            // drops the last comma. With an empty list the substring throws on the empty string,
            // the catch logs it, and "" is sent.
            try {
                for (Bitmap imagen : lstImg) {
                    imagenbase64 += Base64UtilsKt.convertBitmapToBase64(imagen, 80) + ",";
                }
                Log.d("imagenlist:", imagenbase64);
                imagenbase64 = imagenbase64.substring(0, imagenbase64.length() - 1);
            } catch (Exception ex) {
                Log.d("imagenlist:", "error " + ex.getMessage());
            }
            // Product, shipping type and city must be set, or requireNonNull throws before the
            // request is made. Discount and pickup are optional and default to "" and 0. A failure
            // posts "" as the guide result, so observers can tell it apart from a returned value.
            getMRepository().sendGuia(client.getValue(), receiver.getValue(), cotizacion.getValue(), tariff.getValue(), Objects.requireNonNull(product.getValue()).getIntCodPrd(), Objects.requireNonNull(shippingType.getValue()).getIntCodTienv(), strObs, strContent, pedido1, chkfactura, ListForm.getValue(), imagenbase64, discount.getValue() != null ? discount.getValue().getStrBono() : "", recogida.getValue() != null ? recogida.getValue().getId() : 0, Objects.requireNonNull(city.getValue()).getStrCodCiuDe(), datostotalesPiezas, new ApiResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    get_guiaResult().postValue(result);
                }

                @Override
                public void onError(String errorMessage) {
                    get_guiaResult().postValue("");
                }
            });
        } else {
            // Date stamp for the offline record, formatted day-month-year in the device's default
            // locale.
            String time = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
            // A physical weight of 0 means the pieces were not measured, so the quotation weight
            // is used instead. For example, pesoFisico 0 and a quotation weight of 12 give "12".
            String peso = datostotalesPiezas.getPesoFisico() == 0 ? String.valueOf(cotizacion.getValue().getWeight()) : String.valueOf(datostotalesPiezas.getPesoFisico());
            // Client, receiver, city, quotation, tariff, shipping type, product and payment method
            // are all read directly here, so every one of them must already hold a value. Only the
            // pickup falls back, to 0.
            saveOfflineGuia(pedido1, client.getValue().getIntCodCli(), client.getValue().getStrNomCli(), client.getValue().getStrApellido(), client.getValue().getStrDireccion(), client.getValue().getStrCelCli(), client.getValue().getStrCorreo(), client.getValue().getStrCedula(), client.getValue().getStrCompania(), receiver.getValue().getStrNomCli(), receiver.getValue().getStrApellido(), receiver.getValue().getStrCompania(), city.getValue().getStrCodCiuDe(), receiver.getValue().getStrCelCli(), receiver.getValue().getStrCedula(), receiver.getValue().getStrCorreo(), receiver.getValue().getIntCodCli(), receiver.getValue().getStrDireccion(), peso, String.valueOf(datostotalesPiezas.getPesoVolumetrico()), String.valueOf(datostotalesPiezas.getAncho()), String.valueOf(datostotalesPiezas.getLargo()), String.valueOf(datostotalesPiezas.getAlto()), String.valueOf(cotizacion.getValue().getVrDeclarado()), cotizacion.getValue().getPieces(), tariff.getValue().getStrTotalPagarEn(), tariff.getValue().getStrSubImpuestoEn(), "", String.valueOf(cotizacion.getValue().getVrDiscount()), shippingType.getValue().getIntCodTienv(), product.getValue().getIntCodPrd(), ListForm.getValue().getIntCodigoF(), ListForm.getValue().getStrNombreF(), strContent, strObs, chkfactura, recogida.getValue() == null ? 0 : recogida.getValue().getId(), lstImg, city.getValue().getStrNomCiuDe(), client.getValue().getStrCodCiu(), time, product.getValue().getStrNomPrd(), context);
        }
    }

    /**
     * A failed lookup posts null, so observers see the client cleared rather than a stale one.
     */
    public void fetchClient(String strID) {
        getMRepository().searchClient(strID, new ApiResponseCallback<ClientesR>() {
            @Override
            public void onSuccess(ClientesR result) {
                client.postValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                client.postValue(null);
                Log.d(TAG, errorMessage);
            }
        });
    }

    /**
     * This overload takes weight, values and quantity as strings from the form. It sends "0" as
     * the primary total value, together with the current sum of the additional values.
     */
    public void fetchTariff(CiudadesD city, String strCiudadOri, String strPaisOri, String strPaisDes, int intCodProd, int intCodTienv, String strPeso, String strValorDec, String strValorAse, String strBono, String strCantidad, int intCodCli) {
        getMRepository().fetchTariff(city, strCiudadOri, strPaisOri, strPaisDes, intCodProd, intCodTienv, strPeso, strValorDec, strValorAse, strBono, strCantidad, intCodCli, "0", getTotalValoresAdicionales(), new ApiResponseCallback<ValorTarifa>() {
            @Override
            public void onSuccess(ValorTarifa result) {
                tariff.postValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                tariff.postValue(null);
                Log.d(TAG, errorMessage);
            }
        });

    }

    /**
     * Adds up the valor of each entry and returns the sum as text. Entries of 1500 and 2500 give
     * "4000", and an empty list gives "0".
     */
    private String getTotalValoresAdicionales() {
        int suma = 0;
        for (ValorAdicional adicional : valoresAdicionales) {
            suma += adicional.getValor();
        }
        return String.valueOf(suma);
    }

    /**
     * Public, mutable list that is read each time a tariff is requested, so entries must be in
     * place before fetchTariff is called.
     */
    public ArrayList<ValorAdicional> valoresAdicionales = new ArrayList<>();

    /**
     * The corporate flag is sent as 1 or 0, along with the quotation's piece count.
     */
    public void fetchExistence(String strDiscount, int intCodPro, int intCodTien, Cotizacion cotizacion) {
        getMRepository().fetchExistence(strDiscount, intCodPro, intCodTien, cotizacion.getBlCorporative() ? 1 : 0, cotizacion.getPieces(), new ApiResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only the text "true" (in any case) starts the discount lookup. The raw result is
                // posted to existence in every success case.
                if (result.equalsIgnoreCase("true")) {
                    fetchDiscount(strDiscount);
                }
                existence.postValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                // On a transport error, existence gets a readable message instead of the server's
                // answer.
                existence.postValue("Error de conexion.");
                Log.d(TAG, errorMessage);
            }
        });

    }

    /**
     * A failure here posts null into existence, not into discount, so discount keeps whatever
     * value it had before.
     */
    public void fetchDiscount(String strDiscount) {
        getMRepository().fetchDiscount(strDiscount, new ApiResponseCallback<Bono>() {
            @Override
            public void onSuccess(Bono result) {
                discount.postValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                existence.postValue(null);
                Log.d(TAG, errorMessage);
            }
        });

    }

    /**
     * Fills the request from the quotation: weight, pieces, and the declared value, which is used
     * for both the declared and the insured amounts.
     */
    public void fetchTariff(CiudadesD city, String strCiudadOri, String strPaisOri, String strPaisDes, int intCodProd, int intCodTienv, Cotizacion cotizacion, String strBono, int intCodCli, String strValuePrimary) {
        getMRepository().fetchTariff(city, strCiudadOri, strPaisOri, strPaisDes, intCodProd, intCodTienv, String.valueOf(cotizacion.getWeight()), String.valueOf(cotizacion.getVrDeclarado()), String.valueOf(cotizacion.getVrDeclarado()), strBono, String.valueOf(cotizacion.getPieces()), intCodCli, strValuePrimary, getTotalValoresAdicionales(), new ApiResponseCallback<ValorTarifa>() {
            @Override
            public void onSuccess(ValorTarifa result) {
                tariff.postValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                tariff.postValue(null);
                Log.d(TAG, errorMessage);
            }
        });
    }

    /**
     * Returns the shipping type's name when the quantity is above its piece limit, and ""
     * otherwise. A limit of 0 or less turns the check off, and blank input skips it. With a limit
     * of 10, "12" returns the name and "8" returns "". The shipping type must be set, and the text
     * must parse as an integer.
     */
    public String verificarCantidad(String cantidad) {
        if (!cantidad.isBlank() && shippingType.getValue().getCantidadMaxPiezas() > 0 && Integer.parseInt(cantidad) > shippingType.getValue().getCantidadMaxPiezas()) {
            return shippingType.getValue().getStrNomEnv();
        } else {
            return "";
        }
    }
}
