/*
 * Tests GenerarGuiaViewModel on its own, without an activity, against the test server. quoted()
 * sets the state the quote and discount screens would leave, and send() submits a guide and waits
 * for its result. The sending tests cover the online answer and the offline path that keeps the
 * guide in the local database. The other tests check the piece count limit and the discount
 * interval, which need no server.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia

import android.graphics.Bitmap
import com.sun.net.httpserver.HttpServer
import com.tallatro.estusolucionTranscarga.await
import com.tallatro.estusolucionTranscarga.goOffline
import com.tallatro.estusolucionTranscarga.modelos.CiudadesD
import com.tallatro.estusolucionTranscarga.modelos.ClientesR
import com.tallatro.estusolucionTranscarga.modelos.Cotizacion
import com.tallatro.estusolucionTranscarga.modelos.EnviosProd
import com.tallatro.estusolucionTranscarga.modelos.FormaDePagoList
import com.tallatro.estusolucionTranscarga.modelos.Producto
import com.tallatro.estusolucionTranscarga.modelos.ValorTarifa
import com.tallatro.estusolucionTranscarga.newDatabase
import com.tallatro.estusolucionTranscarga.startStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GenerarGuiaViewModelTest {
    private lateinit var server: HttpServer
    /**
     * Code 15 and document 900123456, matching the client the test server returns for that
     * document.
     */
    private val cliente = ClientesR(15, 1, "Ferreteria", "Central", "Calle 10 5-20", "3001234567", "c@f.test", "900123456", "Ferreteria Central", "11001")
    private val destinatario = ClientesR(0, 0, "Ana", "Perez", "Calle 80 12-30", "3151112233", "ana@correo.test", "1020304050", "", "11001")

    @Before
    fun start() {
        server = startStandIn()
    }

    @After
    fun stop() = server.stop(0)

    /** The view model as the quote and discount screens leave it. */
    private fun quoted() = GenerarGuiaViewModel().apply {
        setCity(CiudadesD("11001", "BOG", "Bogota"))
        setProduct(Producto(1, "Paqueteo"))
        setShippingType(EnviosProd(1, 10, "Normal"))
        setClient(cliente)
        // 12 kg, 2 pieces and 1,250,000 declared, with the corporate flag on.
        setCotizacion(Cotizacion(12, 2, 1250000, true, 0))
        // The tariff of the class quote in CotizacionFlowTest: 34,900 plus 6,631 tax is 41,531,
        // given both formatted and raw.
        setTariff(ValorTarifa("$34.900", "$6.631", "$41.531", "$41.531", "34900", "6631", "41531", "41531"))
        setListForm(FormaDePagoList(1, "Contado"))
    }

    private fun GenerarGuiaViewModel.send(): String {
        // Cleared first so the wait sees this call's result and not the one from the previous
        // send.
        _guiaResult.value = null
        sendGuia("Fragil", "Ropa", "P-1", false, listOf(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), RuntimeEnvironment.getApplication())
        await { _guiaResult.value != null }
        return _guiaResult.value!!
    }

    @Test
    fun sendGuiaOnlineAnswersTheNewNumberOrEmptyWhenRefused() {
        val viewModel = quoted()
        // With no receiver set the guide is refused, and the result is an empty string.
        assertEquals("", viewModel.send())
        viewModel.setReceiver(destinatario)
        assertEquals("80001", viewModel.send())
    }

    @Test
    fun sendGuiaOfflineStoresTheGuideWithItsImages() {
        val database = newDatabase()
        val viewModel = quoted().apply { setReceiver(destinatario) }
        // Going offline after setup makes sendGuia keep the guide in guia_offline and answer with
        // the row's id instead of a guide number.
        goOffline()
        val id = viewModel.send()
        database.readableDatabase.rawQuery("SELECT datos FROM guia_offline WHERE id = ?", arrayOf(id)).use {
            assertTrue(it.moveToFirst())
            val datos = JSONObject(it.getString(0))
            assertEquals("P-1", datos.getString("pedido1"))
            assertEquals("Ana", datos.getString("strNomDest"))
            // strPeso comes from the quote's weight of 12.
            assertEquals("12", datos.getString("strPeso"))
            assertTrue(datos.getString("imagenes").isNotEmpty())
        }
    }

    @Test
    fun verificarCantidadNamesTheShippingTypeOnlyOverItsLimit() {
        val viewModel = GenerarGuiaViewModel()
        viewModel.setShippingType(EnviosProd(1, 10, "Normal"))
        assertEquals("Normal", viewModel.verificarCantidad("11"))
        // Exactly 10 passes, and blank input is not flagged either.
        assertEquals("", viewModel.verificarCantidad("10"))
        assertEquals("", viewModel.verificarCantidad(" "))
        // A maximum of 0 sets no limit.
        viewModel.setShippingType(EnviosProd(2, 0, "Masivo"))
        assertEquals("", viewModel.verificarCantidad("5000"))
    }

    @Test
    fun discountIntervalIsInclusiveAndOffWhenBothBoundsAreZero() {
        val viewModel = GenerarGuiaViewModel()
        // With no interval set, both bounds are zero and any input counts as inside, even a
        // non-number.
        assertTrue(viewModel.valorTotalEnElIntervaloDelDescuento("no es numero"))
        viewModel.setIntervaloValorTotalConDescuento(1000, 5000)
        // Both bounds are inclusive.
        assertTrue(viewModel.valorTotalEnElIntervaloDelDescuento("1000"))
        assertTrue(viewModel.valorTotalEnElIntervaloDelDescuento("5000"))
        assertFalse(viewModel.valorTotalEnElIntervaloDelDescuento("5001"))
        // The dotted 3.000 is not read as three thousand, so it falls outside.
        assertFalse(viewModel.valorTotalEnElIntervaloDelDescuento("3.000"))
    }
}
