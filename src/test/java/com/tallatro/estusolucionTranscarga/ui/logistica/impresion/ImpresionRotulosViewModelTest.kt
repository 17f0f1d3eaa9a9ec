/*
 * Tests ImpresionRotulosViewModel as ImpresionGuiaActivity leaves it after setup, with the test
 * server answering piece count changes. Print tests first connect through connect(). They count
 * log entries to know when a job is done, then check where the bitmaps and escape-sequence text
 * fall. Other tests print with no connection or after closing it, and check what is then printed
 * and toasted.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

import android.Manifest
import android.bluetooth.BluetoothManager
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.bxl.config.editor.BXLConfigLoader
import com.sun.net.httpserver.HttpServer
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.await
import com.tallatro.estusolucionTranscarga.modelos.RotulosGuia
import com.tallatro.estusolucionTranscarga.startStandIn
import java.io.OutputStream
import java.io.PrintStream
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** What the printer stand-in prints goes to the log, tag POSPrinter. */
@RunWith(RobolectricTestRunner::class)
class ImpresionRotulosViewModelTest {
    /**
     * The escape character that opens every printer sequence in the expected lines.
     */
    private val esc = "\u001b"
    private val context = RuntimeEnvironment.getApplication()
    private val rotulo = RotulosGuia("70001", 1, "Ferreteria Central", "Calle 10 5-20", "Medellin", "Ana Perez",
        "Calle 80 12-30", "$15.000", "$50.000", "$17.850", "Ropa", "3")
    private val qr = Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565)
    private lateinit var server: HttpServer
    private lateinit var viewModel: ImpresionRotulosViewModel

    @Before
    fun start() {
        server = startStandIn()
        viewModel = Robolectric.buildActivity(ImpresionGuiaActivity::class.java).setup().get().viewModel
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Messages logged under POSPrinter, in the order they were printed.
     */
    private fun printed() = ShadowLog.getLogsForTag("POSPrinter").map { it.msg }

    private fun connect() {
        // BLUETOOTH_CONNECT is granted first, since reading and using the remote device goes
        // through the Bluetooth APIs it guards.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val device = context.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("00:11:22:33:AA:BB")
        // This name comes back in the connection result.
        shadowOf(device).setName("SPP-R310")
        viewModel.connectSPPPrinter(device, context)
        await { viewModel.connectionPrinterResult.value != null }
    }

    private fun changePieces(cantidad: Int): CambiarCantidadPiezasResult? {
        viewModel.setCantidadPiezas(cantidad)
        // Waits until the result leaves Loading, whether it ends in success or error.
        await { viewModel.cambiarCantidadPiezasResult.value != CambiarCantidadPiezasResult.Loading }
        return viewModel.cambiarCantidadPiezasResult.value
    }

    /**
     * Prints one piece label for the given guide number, with fixed values in every other field.
     */
    private fun printPieza(guia: String) = viewModel.printPiezaInfo(context.resources, "WhatsApp 3001234567", guia,
        "qr-$guia", "Bogota", "Contado", "Medellin", "Ana Perez", "Calle 80", "Ferreteria", "Calle 10", "Paqueteo", "1/1", qr, context)

    @Test
    fun setCantidadPiezasChangesTheGuidesCount() {
        viewModel.rotulosGuia = rotulo
        assertEquals(CambiarCantidadPiezasResult.Success, changePieces(3))
        // The view model changes the rotulo object itself, so the count is read back from it.
        assertEquals(3, rotulo.intCantidad)
    }

    @Test
    fun setCantidadPiezasErrors() {
        // With no rotulosGuia set, the error message names that property.
        val unset = changePieces(2) as CambiarCantidadPiezasResult.Error
        assertTrue(unset.message.contains("rotulosGuia"))
        // With strPedido1 set to 99999, which the test server refuses, the error becomes a fixed
        // message.
        viewModel.rotulosGuia = rotulo.copy(strPedido1 = "99999")
        assertEquals(CambiarCantidadPiezasResult.Error("No fue posible cambiar la cantidad de piezas"), changePieces(2))
    }

    @Test
    fun connectSPPPrinterSavesTheEntryAndOpensThePrinter() {
        connect()
        assertEquals("SPP-R310" to true, viewModel.connectionPrinterResult.value)
        // The connection is saved as a BXLConfigLoader entry under SPP_PRINTER_NAME, holding the
        // device's address.
        val entry = BXLConfigLoader(context).entries.single { it.logicalName == ImpresionGuiaActivity.SPP_PRINTER_NAME }
        assertEquals("00:11:22:33:AA:BB", entry.address)
    }

    @Test
    fun printClienteInfoPrintsLogoTextsAndQrInOrder() {
        connect()
        viewModel.printClienteInfo(context.resources, "Ferreteria", "15", "3001234567", context)
        // The client block prints nine entries; waiting on that count is how the test knows it has
        // ended.
        await { printed().size == 9 }
        val lines = printed()
        // Bitmaps fall at 0, 3 and 6, each followed by two text entries.
        assertEquals(listOf(0, 3, 6), lines.indices.filter { lines[it].startsWith("bitmap") })
        assertEquals("$esc|N$esc|cA$esc|lA$esc|1hC$esc|1vC\n Cliente: Ferreteria\n", lines[1])
        assertEquals("$esc|N$esc|cA$esc|cA$esc|1hC$esc|1vCCodigo: 15\n", lines[4])
    }

    @Test
    fun printGuiaInfoPrintsTheGuideLabel() {
        connect()
        viewModel.printGuiaInfo(context.resources, rotulo, qr, "3151112233", "$500", context)
        // The guide label prints nineteen entries, with the guide number at 1 and a 600x250 bitmap
        // at 2.
        await { printed().size == 19 }
        val lines = printed()
        assertEquals("$esc|N$esc|cA$esc|lA$esc|2hC$esc|2vCGuia:70001\n", lines[1])
        assertEquals("bitmap 600x250", lines[2])
        assertTrue(lines[15].endsWith("$esc|2vCPIEZAS. 1\n"))
        assertTrue(lines[18].endsWith(context.getString(R.string.TerminosCondiciones) + "\n\n"))
    }

    @Test
    fun pieceLabelsInARowPrintOneAfterAnother() {
        connect()
        // Each printed line takes a moment, so labels printed at the same time would mix their lines.
        ShadowLog.stream = object : PrintStream(OutputStream.nullOutputStream()) {
            // Only println is overridden: the sleep slows each log line, while the message is
            // still recorded for printed().
            override fun println(x: String?) = Thread.sleep(5)
        }
        listOf("A1", "B2", "C3").forEach(::printPieza)
        // Three labels of 14 entries each.
        await { printed().size == 42 }
        // Drops the slow stream once all lines are in.
        ShadowLog.stream = null
        val lines = printed()
        for ((block, guia) in listOf("A1", "B2", "C3").withIndex()) {
            // Each 14-entry block begins with a bitmap, names its guide at offset 2 and ends with
            // the terms, so the blocks did not mix.
            assertTrue(lines[14 * block].startsWith("bitmap"))
            assertTrue(lines[14 * block + 2].endsWith("Guia:$guia\n"))
            assertTrue(lines[14 * block + 13].endsWith(context.getString(R.string.TerminosCondiciones) + "\n\n"))
        }
    }

    @Test
    fun withoutConnectionNothingIsPrintedNorFails() {
        printPieza("A1")
        // With nothing printed to count, the test waits until none of the view model's coroutines
        // is still active.
        await { viewModel.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }
        assertEquals(emptyList<String>(), printed())
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun afterCloseEachFailedStepShowsItsToastAndTheSequenceGoesOn() {
        connect()
        viewModel.closePrinterConnection()
        viewModel.printClienteInfo(context.resources, "Ferreteria", "15", "3001234567", context)
        // Nine toasts, one for each entry the connected run prints, since every failing step shows
        // a toast and the next step still runs.
        await { ShadowToast.shownToastCount() == 9 }
        assertTrue(ShadowToast.showedToast("No se pudo imprimir la imagen"))
        assertEquals("No se pudo imprimir el texto", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), printed())
    }

    @Test
    fun escapeSequencesForAlignmentAndSizes() {
        // Code 6 gives right alignment, 17 to 24 give horizontal sizes 1 to 8, and 25 to 32 give
        // vertical sizes 1 to 8.
        assertEquals("$esc|rA", EscapeSequence.getString(6))
        assertEquals("$esc|1hC" to "$esc|8hC", EscapeSequence.getString(17) to EscapeSequence.getString(24))
        assertEquals("$esc|1vC" to "$esc|8vC", EscapeSequence.getString(25) to EscapeSequence.getString(32))
    }
}
