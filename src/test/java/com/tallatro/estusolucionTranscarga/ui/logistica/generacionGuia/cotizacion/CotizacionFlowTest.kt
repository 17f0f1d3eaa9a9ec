/*
 * Each test starts a fresh test server and a quote screen launched the way the earlier screens do.
 * It fills count, weight and declared value and taps Next. It then checks which fragment fills the
 * container, the total shown, or the latest toast. Steps that reach the service finish in the
 * background, so tests wait on conditions while the main looper runs; checks that fail before any
 * request are asserted right after the click. Offline tests cut connectivity through goOffline
 * before acting, and the scanner is replaced by recording the started activity and handing its
 * result back.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.zxing.client.android.Intents
import com.sun.net.httpserver.HttpServer
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.await
import com.tallatro.estusolucionTranscarga.goOffline
import com.tallatro.estusolucionTranscarga.launchGenerarGuia
import com.tallatro.estusolucionTranscarga.modelos.Cotizacion
import com.tallatro.estusolucionTranscarga.modelos.Producto
import com.tallatro.estusolucionTranscarga.modelos.Recogida
import com.tallatro.estusolucionTranscarga.startStandIn
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaActivity
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.calcular_peso.CalcularPesoFragment
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager
import com.tallatro.estusolucionTranscarga.viewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The quote flow from GenerarGuiaActivity, as a user goes through it, against the SOAP stand-in.
 * 12 kg of product 1 on shipping type 1, declared 1,250,000: 8000 + 12 × 1200 + 1 % of the
 * declared value = 34,900, plus 19 % tax = 41,531.
 */
@RunWith(RobolectricTestRunner::class)
class CotizacionFlowTest {
    private lateinit var server: HttpServer
    private lateinit var activity: GenerarGuiaActivity

    @Before
    fun start() {
        // The server must be up before the launch, since launching already loads the additional
        // values from the base URL.
        server = startStandIn()
        activity = launchGenerarGuia()
    }

    @After
    fun stop() = server.stop(0)

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * The defaults are the class quote: 2 pieces, 12 kg, 1,250,000 declared.
     */
    private fun fill(count: String = "2", weight: String = "12", declared: String = "1250000") {
        view<EditText>(R.id.editCount).setText(count)
        view<EditText>(R.id.editWeight).setText(weight)
        view<EditText>(R.id.editDeclarado).setText(declared)
    }

    /**
     * The fragment in the container tells which step of the flow is on screen.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * This is empty when the discount screen was reached offline, without a tariff.
     */
    private fun total() = activity.findViewById<TextView>(R.id.txtTotal).text.toString()

    /**
     * Toasts from lookups arrive after background work, so this waits for the text instead of
     * asserting it.
     */
    private fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

    private fun corporate(code: String) {
        // The switch goes on first, which shows the field that the code is typed into.
        view<SwitchMaterial>(R.id.btnCorporative).isChecked = true
        view<EditText>(R.id.editCorporative).setText(code)
    }

    @Test
    fun onlineQuoteShowsTheTariffTotalOnTheDiscountScreen() {
        fill()
        view<View>(R.id.btnNext).performClick()
        await { shown() is DiscountFragment }
        // Weight 12, count 2, declared 1,250,000, not corporate: the fields as typed, in the order
        // Cotizacion takes them.
        assertEquals(Cotizacion(12, 2, 1250000, false, 0), activity.viewModel.cotizacion.value)
        // 41,531 is shown with a dot as the thousands separator.
        assertEquals("$41.531", total())
    }

    @Test
    fun emptyTariffDataSetAsksToTryAgain() {
        // The stand-in has no rate for product 9: its dataset comes back empty.
        activity.viewModel.setProduct(Producto(9, "Sin tarifa"))
        fill()
        view<View>(R.id.btnNext).performClick()
        // A missing tariff gives a retry toast, and the quote screen stays.
        awaitToast("Vuelva a intentarlo o reporte al admin.")
        assertTrue(shown() is CotizacionFragment)
    }

    @Test
    fun offlineQuoteOpensTheDiscountScreenWithoutTariff() {
        goOffline()
        fill()
        view<View>(R.id.btnNext).performClick()
        // A single pass of the main looper is enough here; the test does not wait for any
        // background work.
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is DiscountFragment)
        assertEquals(Cotizacion(12, 2, 1250000, false, 0), activity.viewModel.cotizacion.value)
        // No tariff was fetched, so there is no total.
        assertEquals("", total())
    }

    @Test
    fun corporateClientIsLookedUpAndQuotedWithItsCode() {
        fill()
        // The document of the client with code 15 on the test server.
        corporate("900123456")
        assertTrue(view<View>(R.id.fieldCorporative).isShown)
        view<View>(R.id.btnNext).performClick()
        await { shown() is DiscountFragment }
        assertEquals(15, activity.viewModel.client.value!!.intCodCli)
        // The quote keeps the corporate flag when the client was looked up.
        assertTrue(activity.viewModel.cotizacion.value!!.blCorporative)
    }

    @Test
    fun corporateClientErrors() {
        fill()
        corporate("")
        view<View>(R.id.btnNext).performClick()
        // A blank code is caught without a request, so the toast is there right after the click.
        assertEquals("Digite codigo o documento.", ShadowToast.getTextOfLatestToast())
        // The test server answers this document with an inactive client and answers 123 with no
        // valid client; both leave the quote screen up.
        view<EditText>(R.id.editCorporative).setText("52111222")
        view<View>(R.id.btnNext).performClick()
        awaitToast("Cliente inactivo.")
        view<EditText>(R.id.editCorporative).setText("123")
        view<View>(R.id.btnNext).performClick()
        awaitToast("Cliente invalido.")
        assertTrue(shown() is CotizacionFragment)
    }

    @Test
    fun corporateSwitchOfflineTurnsItselfOff() {
        goOffline()
        // Turning the switch on while offline flips it back off, keeps the field hidden and shows
        // a toast saying why.
        view<SwitchMaterial>(R.id.btnCorporative).isChecked = true
        assertFalse(view<SwitchMaterial>(R.id.btnCorporative).isChecked)
        assertFalse(view<View>(R.id.fieldCorporative).isShown)
        assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Taps scan, takes the scanner request that was started for a result, and runs away while the
     * scanner would be open. It then hands back resultCode with the contents under the scanner's
     * result extra.
     */
    private fun scan(resultCode: Int, contents: String?, away: () -> Unit = {}) {
        view<View>(R.id.btnScanClient).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        away()
        shadowOf(activity).receiveResult(request.intent, resultCode, Intent().putExtra(Intents.Scan.RESULT, contents))
    }

    @Test
    fun scannedNumericCodeLooksUpTheClient() {
        fill()
        // A numeric result is looked up like a typed code, and the flow goes on to the discount
        // screen.
        scan(Activity.RESULT_OK, "900123456")
        await { shown() is DiscountFragment }
        assertEquals(15, activity.viewModel.client.value!!.intCodCli)
    }

    @Test
    fun returningFromTheScannerWarnsOnlyOfTheScannedClient() {
        // Builds its own controller so the test can step through the lifecycle; it replaces the
        // activity started in start().
        val controller = Robolectric.buildActivity(GenerarGuiaActivity::class.java, activity.intent).setup()
        activity = controller.get()
        fill()
        // The result arrives after onStart, as on a device.
        scan(Activity.RESULT_OK, "123") {
            controller.pause().stop().restart()
            ShadowLooper.idleMainLooper()
            // Coming back alone must not show any warning; the invalid client toast comes only
            // once the result is handled after resume.
            assertNull(ShadowToast.getLatestToast())
        }
        controller.resume()
        awaitToast("Cliente invalido.")
    }

    @Test
    fun scannedTextOrNothingIsRejected() {
        fill()
        // Non-numeric contents are refused at once, without a lookup.
        scan(Activity.RESULT_OK, "ABC-1")
        assertEquals("Documento no valido", ShadowToast.getTextOfLatestToast())
        // A cancelled scan with no contents gives its own toast.
        scan(Activity.RESULT_CANCELED, null)
        assertEquals("No hay resultados", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyFieldStopsBeforeAnyRequest() {
        // A blank weight is caught before anything is sent.
        fill(weight = "")
        view<View>(R.id.btnNext).performClick()
        assertEquals("Uno o más campos están incompletos.", ShadowToast.getTextOfLatestToast())
        // No dialog was shown at all, which is how the test sees that no request began.
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * Opens the bottom sheet, picks the item at the given position and adds it. With an amount, it
     * first checks that an empty value and an over-long value are each refused with a toast.
     * shownToastCount counts every toast in the test, so the 2 holds only while no earlier toast
     * was shown.
     */
    private fun addValorAdicional(position: Int, amount: String?) {
        view<View>(R.id.botonValoresAdicionales).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = (activity.supportFragmentManager.findFragmentByTag("ValoresAdicionalesBottomSheet") as ValoresAdicionalesBottomSheet).requireView()
        sheet.findViewById<Spinner>(R.id.valoresSpinner).setSelection(position)
        ShadowLooper.idleMainLooper()
        if (amount != null) {
            sheet.findViewById<View>(R.id.botonAgregar).performClick()
            assertEquals("Ingrese un valor", ShadowToast.getTextOfLatestToast())
            sheet.findViewById<EditText>(R.id.valorInput).setText("99999999999")
            sheet.findViewById<View>(R.id.botonAgregar).performClick()
            assertEquals(2, ShadowToast.shownToastCount())
            sheet.findViewById<EditText>(R.id.valorInput).setText(amount)
        }
        // With no amount, the item is added as picked, without typing a value.
        sheet.findViewById<View>(R.id.botonAgregar).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun additionalValuesAreAddedDeletedAndSentWithTheTariff() {
        // The button appears once the additional values have loaded.
        await { view<View>(R.id.botonValoresAdicionales).isShown }
        addValorAdicional(0, null)
        addValorAdicional(1, "3000")
        val recycler = view<RecyclerView>(R.id.valoresAdicionalesRecycler)
        assertEquals(2, recycler.adapter!!.itemCount)
        // A second tap while the first item goes away deletes nothing more.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.eliminarValorButton).apply { performClick(); performClick() }
        // Only the item from position 1, the one with 3000, remains.
        assertEquals("Manejo especial", activity.viewModel.valoresAdicionales.single().nombre)
        fill()
        view<View>(R.id.btnNext).performClick()
        await { shown() is DiscountFragment }
        // 34,900 + 3000 = 37,900, plus 19 % tax.
        assertEquals("$45.101", total())
    }

    @Test
    fun additionalValuesThatCannotLoadEndInError() {
        // Port 1 has no server, so the load fails; the URL must be set before this second launch.
        SessionManager.getInstance().baseUrl = "http://127.0.0.1:1/Service.asmx"
        activity = launchGenerarGuia()
        // Scoped to the activity, so this is the instance whose load the launch started.
        val items = ViewModelProvider(activity).get(ValoresAdicionalesViewModel::class.java).valoresAdicionalesItems
        await { items.value is ValoresAdicionalesResult.Error }
    }

    @Test
    fun weightCalculatorFillsWeightAndCount() {
        // The end icon of the weight field opens the calculator in the container.
        view<View>(R.id.pesoInputLayout).findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        ShadowLooper.idleMainLooper()
        val calculator = shown() as CalcularPesoFragment
        calculator.requireView().findViewById<View>(R.id.btnCalcular).performClick()
        // Calculating with empty fields is refused with a toast.
        assertEquals("Complete todos los campos.", ShadowToast.getTextOfLatestToast())
        // 40 × 30 × 20 cm × 2 pieces × 400 kg/m³ = 19.2 kg, rounded up to 20, over the physical 5 kg.
        mapOf(R.id.editPiezas to "2", R.id.editPesoFisico to "5", R.id.editAncho to "40", R.id.editLargo to "30", R.id.editAlto to "20")
            .forEach { (id, text) -> calculator.requireView().findViewById<EditText>(id).setText(text) }
        calculator.requireView().findViewById<View>(R.id.btnCalcular).performClick()
        ShadowLooper.idleMainLooper()
        // After a calculation the quote screen is back, with the weight written as 20 kg and the
        // count taken from the pieces.
        assertTrue(shown() is CotizacionFragment)
        assertEquals("20 kg", view<EditText>(R.id.editWeight).text.toString())
        assertEquals("2", view<EditText>(R.id.editCount).text.toString())
    }

    private fun applyBono(bono: String) {
        activity.findViewById<EditText>(R.id.editBono).setText(bono)
        activity.findViewById<View>(R.id.btnAplicarBono).performClick()
    }

    @Test
    fun bonoIsCheckedAndDiscountsTheTotal() {
        fill()
        view<View>(R.id.btnNext).performClick()
        await { shown() is DiscountFragment }
        // An empty code is refused right away, without a request.
        applyBono("")
        assertEquals("Digite el bono.", ShadowToast.getTextOfLatestToast())
        // VENCIDO is a bono that the test server reports as no longer valid.
        applyBono("VENCIDO")
        awaitToast("El bono no esta vigente")
        // 41,531 × 0.9 = 37,377.9, and the total shows 37.377, so the fraction is dropped.
        applyBono("DESC10")
        // 10 % off the primary total 41,531.
        await { total() == "$37.377" }
    }

    @Test
    fun pickupFixesTheClientAndHidesTheScan() {
        // Launched with a pickup: the client code 15 is filled in, the corporate switch is locked
        // on, and scanning is hidden.
        activity = launchGenerarGuia(Recogida(7, 15))
        assertTrue(view<SwitchMaterial>(R.id.btnCorporative).isChecked)
        assertFalse(view<View>(R.id.btnCorporative).isEnabled)
        assertEquals(View.GONE, view<View>(R.id.btnScanClient).visibility)
        assertEquals("15", view<EditText>(R.id.editCorporative).text.toString())
    }
}
