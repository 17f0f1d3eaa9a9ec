/*
 * Holds what the guide flow's view models share: a repository for the web service and _guiaResult
 * for the outcome. saveOfflineGuia packs a whole guide into one JSON object on an IO coroutine.
 * That guide covers sender, receiver, measures, totals, payment and images. It then inserts the
 * object as a row of guia_offline through the EstadoGuiasRepository singleton and posts the row
 * id, or "" when the insert fails.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallatro.estusolucionTranscarga.repositories.EstadoGuiasRepository
import com.tallatro.estusolucionTranscarga.repositories.GenerarGuiaRepository
import com.tallatro.estusolucionTranscarga.utilidades.convertBitmapToBase64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

open class GenerarGuiaBaseViewModel : ViewModel() {

    /**
     * Each call it makes holds its own state, so one repository serves every call from this view
     * model.
     */
    val mRepository = GenerarGuiaRepository()

    /**
     * The generated guide's number, or the stored row's id for a guide kept offline; "" when the
     * guide could be neither sent nor stored.
     */
    val _guiaResult = MutableLiveData<String>()

    /**
     * Stores a guide made without a connection, with its images (JPEG, Base64, joined with
     * commas as for sending), in the local database for later sending.
     */
    fun saveOfflineGuia(pedido1: String, intCodCli: Int, strNomCli: String, strApellido: String,
                        strDireccion: String, strCelCli: String, strCorreo: String, strCedula: String,
                        strCompania: String, strNomDest: String, strApellidoDest: String,
                        strCompaniaDest: String, strCodCiuDest: String, strCelDest: String,
                        strCedulaDest: String, strCorreoDest: String, intCodCliDest: Int,
                        strDireccionDest: String, strPeso: String, strPesoVolumetrico: String,
                        strAncho: String, strLargo: String, strAlto: String, strValorDeclarado: String,
                        intPiezas: Int, strTotalPagar: String, strSubImpuesto: String, strValorRecaudo: String,
                        strDescuento: String, intCodTienv: Int, intCodPrd: Int, intCodFormaPago: Int,
                        strFormaPago: String, strContenido: String, strObs: String, chkfactura: Boolean,
                        idRecogida: Int, lstImg: List<Bitmap>, strNomCiuDest: String, strCodCiuOri: String,
                        strFecha: String, strNomPrd: String, context: Context) {
        // Runs on Dispatchers.IO, so the image encoding and the database insert stay off the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            // Keys repeat the parameter names, and ints and the boolean keep their JSON types; an
            // empty image list gives "" for imagenes.
            val datos = JSONObject(mapOf("pedido1" to pedido1, "intCodCli" to intCodCli, "strNomCli" to strNomCli,
                "strApellido" to strApellido, "strDireccion" to strDireccion, "strCelCli" to strCelCli,
                "strCorreo" to strCorreo, "strCedula" to strCedula, "strCompania" to strCompania,
                "strNomDest" to strNomDest, "strApellidoDest" to strApellidoDest, "strCompaniaDest" to strCompaniaDest,
                "strCodCiuDest" to strCodCiuDest, "strCelDest" to strCelDest, "strCedulaDest" to strCedulaDest,
                "strCorreoDest" to strCorreoDest, "intCodCliDest" to intCodCliDest, "strDireccionDest" to strDireccionDest,
                "strPeso" to strPeso, "strPesoVolumetrico" to strPesoVolumetrico, "strAncho" to strAncho,
                "strLargo" to strLargo, "strAlto" to strAlto, "strValorDeclarado" to strValorDeclarado,
                "intPiezas" to intPiezas, "strTotalPagar" to strTotalPagar, "strSubImpuesto" to strSubImpuesto,
                "strValorRecaudo" to strValorRecaudo, "strDescuento" to strDescuento, "intCodTienv" to intCodTienv,
                "intCodPrd" to intCodPrd, "intCodFormaPago" to intCodFormaPago, "strFormaPago" to strFormaPago,
                "strContenido" to strContenido, "strObs" to strObs, "chkfactura" to chkfactura,
                "idRecogida" to idRecogida, "strNomCiuDest" to strNomCiuDest, "strCodCiuOri" to strCodCiuOri,
                "strFecha" to strFecha, "strNomPrd" to strNomPrd,
                "imagenes" to lstImg.joinToString(",") { convertBitmapToBase64(it, 80) }))
            val values = ContentValues()
            // The whole guide is one TEXT value; the table's other column is the autoincrement id.
            values.put("datos", datos.toString())
            // Writes through the shared helper; insert returns -1 on failure instead of throwing.
            val id = EstadoGuiasRepository.getInstance().writableDatabase.insert("guia_offline", null, values)
            // postValue because this runs on an IO thread, where setValue would throw; for
            // example, the first insert into a never-used table gets id 1, posted as "1".
            _guiaResult.postValue(if (id == -1L) "" else id.toString())
        }
    }
}
