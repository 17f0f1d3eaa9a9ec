/*
 * Checks EnRepartoViewModel as EnRepartoActivity leaves it after setup, with a fresh test server
 * and a fresh local database for each test. Tests first seed stored guides or pending status
 * updates, and may stop the server to force the fall back to local data. Only then do they build
 * the screen and wait on the view model's LiveData. Assertions cover both what the view model
 * exposes and what it leaves stored.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.enReparto

import android.content.ContentValues
import com.sun.net.httpserver.HttpServer
import com.tallatro.estusolucionTranscarga.await
import com.tallatro.estusolucionTranscarga.modelos.Estado
import com.tallatro.estusolucionTranscarga.modelos.GuiasD
import com.tallatro.estusolucionTranscarga.newDatabase
import com.tallatro.estusolucionTranscarga.repositories.EstadoGuiasRepository
import com.tallatro.estusolucionTranscarga.startStandIn
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Through the deliveries screen, which starts both loads, against the SOAP stand-in, where user 7
 * has guides 70001 to 70003 and user 8 none.
 */
@RunWith(RobolectricTestRunner::class)
class EnRepartoViewModelTest {
    private lateinit var server: HttpServer
    private lateinit var database: EstadoGuiasRepository
    private lateinit var viewModel: EnRepartoViewModel
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A locally stored guide that is not among user 7's guides, so any result that contains it
     * came from the database.
     */
    private val stored = GuiasD("60001", "Caja", "Pedro Diaz", "8000", "2", "Calle 1", "Rte", "300", "Calle 2", codest = 2)

    @Before
    fun start() {
        server = startStandIn()
        // Resets the repository singleton so that stored guides and updates from an earlier test
        // are gone.
        database = newDatabase()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * A guide number in this table is left out of the loaded guides, both online (70003) and from
     * the database (60002).
     */
    private fun storeUpdate(nroGuia: String) {
        database.writableDatabase.insert("actualizacion_estado_guia", null, ContentValues().apply { put("nroGuia", nroGuia) })
    }

    private fun openScreen(user: String = "7") {
        // The user id must be set before the activity is built, because setup already starts the
        // loads that use it.
        SessionManager.getInstance().userId = user
        viewModel = Robolectric.buildActivity(EnRepartoActivity::class.java).setup().get().viewModel
    }

    private fun fetchGuias(user: String): ArrayList<GuiasD> {
        openScreen(user)
        await { viewModel.guiasState.value is GuiasRequestState.Success }
        return viewModel.getGuias()!!
    }

    @Test
    fun fetchGuiasLoadsTheUsersGuidesWithoutUpdatedOnesAndStoresThem() {
        storeUpdate("70003")
        val guias = fetchGuias("7")
        assertEquals(listOf("70001", "70002"), guias.map { it.strGuia })
        // 70002 has no VALDEC and an empty OBSGEN.
        assertEquals("" to "", guias[1].valdec to guias[1].obsgen)
        assertEquals("Fragil", guias[0].obsgen)
        // Waits instead of asserting, because the local copy may still be being written after
        // Success was posted.
        await { database.getGuias(false).size == 2 }
    }

    @Test
    fun userWithoutGuidesGetsThePlaceholderAndTheStoredOnesCleared() {
        database.saveGuias(listOf(stored))
        // A user without guides gets a single entry reading No hay guias rather than an empty
        // list.
        assertEquals(listOf("No hay guias"), fetchGuias("8").map { it.strGuia })
        await { database.getGuias(false).isEmpty() }
    }

    @Test
    fun unreachableServiceGivesTheStoredGuidesWithoutUpdatedOnes() {
        database.saveGuias(listOf(stored, stored.copy(strGuia = "60002")))
        storeUpdate("60002")
        // With the server stopped the request fails, and the view model falls back to the stored
        // guides.
        server.stop(0)
        assertEquals(listOf(stored), fetchGuias("7"))
    }

    @Test
    fun fetchEstadosParsesTheServicesStatesAndStoresThem() {
        openScreen()
        await { viewModel.estados.value != null }
        assertEquals(Estado("1", "Entregado"), viewModel.estados.value!![0])
        await { database.getEstados().size == 3 }
    }

    @Test
    fun unreachableServiceGivesTheStoredStatesOrNull() {
        server.stop(0)
        openScreen()
        var emitted = 0
        // Counts every emission, null included, so the waits can tell each finished load apart
        // from one that has not answered yet.
        viewModel.estados.observeForever { emitted++ }
        await { emitted == 1 }
        assertNull(viewModel.estados.value)
        database.saveEstados(listOf(Estado("9", "Retenido")))
        // The second load fails again, but now the database holds a state to fall back on.
        viewModel.fetchEstados(context)
        await { emitted == 2 }
        assertEquals(listOf(Estado("9", "Retenido")), viewModel.estados.value)
    }

    @Test
    fun searchFiltersByOrderOrAddresseeIgnoringCaseAndFindGuiaByNumber() {
        fetchGuias("7")
        viewModel.onSearchChanged("ANA")
        await { viewModel.guiasSearchResult.value != null }
        assertEquals(listOf("70001"), viewModel.guiasSearchResult.value!!.map { it.strGuia })
        viewModel.onSearchChanged("70002")
        // Compares the list itself, since the result of the earlier search is already non-null.
        await { viewModel.guiasSearchResult.value!!.map { it.strGuia } == listOf("70002") }
        assertEquals("Taller El Sol", viewModel.findGuia("70003")!!.strDestinatario)
        assertNull(viewModel.findGuia("99999"))
    }
}
