/*
 * Loads the courier's delivery guides and the list of delivery states from a SOAP web service,
 * keeps a stored copy through EstadoGuiasRepository, and exposes both through LiveData. fetchGuias
 * and fetchEstados run on the IO dispatcher and fall back to the stored copies when the service
 * call or its parsing throws. Guides travel in _guiasState, and getGuias, findGuia and
 * onSearchChanged only see them once that state is Success. Search results go to a separate
 * LiveData, so filtering never replaces the loaded list.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.enReparto

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallatro.estusolucionTranscarga.modelo_db.ActualizacionEstadoGuiaEntity
import com.tallatro.estusolucionTranscarga.modelos.Estado
import com.tallatro.estusolucionTranscarga.modelos.GuiasD
import com.tallatro.estusolucionTranscarga.repositories.EstadoGuiasRepository
import com.tallatro.estusolucionTranscarga.soap.SoapClient
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.ksoap2.serialization.SoapObject

class EnRepartoViewModel : ViewModel() {

    private val namespace = "http://tempuri.org/"
    private val methodGetGuias = "ListaGuiasLogistic"
    private val methodGetEstados = "Estados"
    private val sessionManager = SessionManager.getInstance()
    private val estadoGuiasRepository = EstadoGuiasRepository.getInstance()

    val guiasSearchResult: LiveData<ArrayList<GuiasD>?> get() = _guiasSearchResult
    private val _guiasSearchResult: MutableLiveData<ArrayList<GuiasD>?> = MutableLiveData()

    val guiasState: LiveData<GuiasRequestState> get() = _guiasState
    /**
     * Starts as Loading, so getGuias returns null until a fetch posts a Success.
     */
    private val _guiasState: MutableLiveData<GuiasRequestState> = MutableLiveData(GuiasRequestState.Loading)

    val estados: LiveData<ArrayList<Estado>?> get() = _estados
    private val _estados: MutableLiveData<ArrayList<Estado>?> = MutableLiveData()

    fun fetchGuias(context: Context) {
        // Set with value rather than postValue, so observers see Loading before the background
        // call starts; this needs the caller to be on the main thread.
        _guiasState.value = GuiasRequestState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            // Falls back to the stored guias when the web service call fails
            try {
                getGuiasFromWS()
            } catch (e: Exception) {
                e.printStackTrace()
                getGuiasFromDatabase()
            }
        }
    }

    fun fetchEstados(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Falls back to the stored estados when the web service call fails
            try {
                getEstadosFromWS()
            } catch (e: Exception) {
                e.printStackTrace()
                getEstadosFromDatabase()
            }
        }
    }

    /**
     * Any failure here, such as a missing required property or a non-numeric CODEST, reaches the
     * catch in fetchGuias, which then shows the stored guides.
     */
    internal suspend fun getGuiasFromWS() {
        val soapObj = SoapObject(namespace, methodGetGuias)
        soapObj.addProperty("idUsuario", sessionManager.userId)
        val soapObject: SoapObject = SoapClient.sendRequest(soapObj, namespace + methodGetGuias, sessionManager.baseUrl, true) as SoapObject
        val returnObject: SoapObject = soapObject.getProperty(0) as SoapObject
        val metaObject: SoapObject = returnObject.getProperty(1) as SoapObject

        // The guide list sits at property 0 of property 1 of the first returned property; a
        // metadata node with no children means the service sent no guides.
        if (metaObject.propertyCount <= 0) {
            emitEmptyListGuias()
            return
        }

        val guiasObject = metaObject.getProperty(0) as SoapObject
        val guias: ArrayList<GuiasD> = ArrayList()

        for (i in 0 until guiasObject.propertyCount) {
            val guia = guiasObject.getProperty(i) as SoapObject

            // VALDEC may be absent from a guide, so it becomes an empty string instead of aborting
            // the whole list.
            val valdec = try {
                guia.getProperty("VALDEC").toString()
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            var obsgen = ""

            try {
                obsgen = guia.getProperty("OBSGEN").toString()

                // A guide with no OBSGEN content comes back as the text anyType{}, which is turned
                // into an empty observation.
                if (obsgen == "anyType{}")
                    obsgen = ""
            } catch (e : Exception) {
                e.printStackTrace()
            }

            guias.add(
                GuiasD(
                    guia.getProperty("GUIA").toString(),
                    guia.getProperty("DESCON").toString(),
                    guia.getProperty("DESTINATARIO").toString(),
                    guia.getProperty("VALPAG").toString(),
                    guia.getProperty("PESPAQ").toString(),
                    guia.getProperty("DIRDES").toString(),
                    guia.getProperty("REMITENTE").toString(),
                    guia.getProperty("TELDES").toString(),
                    guia.getProperty("DIRCLI").toString(),
                    guia.getProperty("NOMPRD").toString(),
                    guia.getProperty("GUIA").toString(),
                    guia.getProperty("NOMFORPAG").toString(),
                    guia.getProperty("ESTADO").toString(),
                    guia.getProperty("CODEST").toString().toInt(),
                    guia.getProperty("IMGWEB").toString(),
                    guia.getProperty("TELCLI").toString(),
                    valdec,
                    obsgen
                )
            )
        }

        // Guides that already have a stored state update are dropped, matching strGuia against
        // nroGuia, so they are not offered again until that update is cleared.
        val guiasDatabase = estadoGuiasRepository.getActualizacionesEstado()
        guias.removeAll { elementGuias: GuiasD ->
            guiasDatabase.any { elementDatabase: ActualizacionEstadoGuiaEntity ->
                elementGuias.strGuia == elementDatabase.nroGuia
            }
        }

        // If every guide was filtered out, the result is treated the same as an empty service
        // reply.
        if (guias.isEmpty()) {
            emitEmptyListGuias()
            return
        }

        // The stored guides are replaced only after a non-empty list is posted, so the database
        // copy mirrors what the screen shows.
        _guiasState.postValue(GuiasRequestState.Success(guias))
        deleteGuiasDatabase()
        saveGuiasDatabase(guias)
    }

    private suspend fun emitEmptyListGuias() {
        // Posts a one-item list whose only entry carries the text No hay guias, so the list shows
        // a message row, and also clears the stored guides.
        _guiasState.postValue(GuiasRequestState.Success(arrayListOf(GuiasD("No hay guias", "", "", "", "", "", "", "", ""))))
        deleteGuiasDatabase()
    }

    internal suspend fun getGuiasFromDatabase() {
        val guias: ArrayList<GuiasD> = estadoGuiasRepository.getGuias(true)
        _guiasState.postValue(GuiasRequestState.Success(guias))
    }

    private suspend fun saveGuiasDatabase(guias: ArrayList<GuiasD>) {
        estadoGuiasRepository.saveGuias(guias)
    }

    private suspend fun deleteGuiasDatabase() {
        estadoGuiasRepository.deleteGuias()
    }

    /**
     * The XML response is turned into JSON and the ENV_ESTADO entry of NewDataSet is parsed as an
     * array; a missing entry or an unparsable array throws and sends fetchEstados to its stored
     * copy.
     */
    internal suspend fun getEstadosFromWS() {
        val soapObj = SoapObject(namespace, methodGetEstados)
        val soapResponse: String = SoapClient.sendRequest(soapObj, namespace + methodGetEstados, sessionManager.baseUrl).toString()
        val jsonObject = XmlToJson.Builder(soapResponse).build().toJson()
        val webServiceObject = jsonObject?.getJSONObject("NewDataSet")
        val webServiceEstados = JSONArray(webServiceObject?.getString("ENV_ESTADO"))
        val estados: ArrayList<Estado> = ArrayList()

        for (i in 0 until webServiceEstados.length()) {
            val webServiceEstado = webServiceEstados.getJSONObject(i)
            estados.add(Estado(webServiceEstado.getString("CODEST"), webServiceEstado.getString("NOMEST")))
        }

        // An empty reply posts nothing and keeps both the current LiveData value and the stored
        // states.
        if (estados.isEmpty())
            return

        _estados.postValue(estados)
        estadoGuiasRepository.deleteEstados()
        estadoGuiasRepository.saveEstados(estados)
    }

    /**
     * Posts null instead of an empty list when nothing is stored, so observers can tell that no
     * states are available.
     */
    internal suspend fun getEstadosFromDatabase() {
        val estados: ArrayList<Estado> = estadoGuiasRepository.getEstados()

        if (estados.isNotEmpty())
            _estados.postValue(estados)
        else
            _estados.postValue(null)
    }

    /**
     * Holds the latest search so a new keystroke can cancel one that is still running.
     */
    private var searchScopeJob: Job? = null

    /**
     * Matches are case-insensitive on pedido1 or strDestinatario. For example, a search for ab
     * matches XAB12, and an empty search matches every guide.
     */
    fun onSearchChanged(searchString: String) {
        if (searchScopeJob != null && searchScopeJob!!.isActive)
            searchScopeJob!!.cancel()

        searchScopeJob = viewModelScope.launch(Dispatchers.Default) {
            val result: ArrayList<GuiasD> = ArrayList()

            val guias = getGuias()
            if (guias != null) {
                val search = searchString.toLowerCase(Locale.ROOT)

                for (item in guias)
                    if (item.pedido1.toLowerCase(Locale.ROOT).contains(search) || item.strDestinatario.toLowerCase(
                            Locale.ROOT).contains(search))
                        result.add(item)
            }

            // When no guides are loaded yet, an empty list is posted.
            _guiasSearchResult.postValue(result)
        }
    }

    /**
     * Does a linear scan of the loaded guides; returns null when the guide is not found or while
     * loading.
     */
    fun findGuia(strGuia: String): GuiasD? {
        val guias = getGuias()
        if (guias != null)
            for (guia in guias)
                if (guia.strGuia == strGuia)
                    return guia

        return null
    }

    /**
     * Returns the list held in a Success state, or null while the state is Loading.
     */
    fun getGuias(): ArrayList<GuiasD>? {
        var result: ArrayList<GuiasD>? = null
        if (_guiasState.value is GuiasRequestState.Success)
            result = (_guiasState.value as GuiasRequestState.Success).guias

        return result
    }

}
