/*
 * Hosts the guide flow. It copies the intent's extras into a GenerarGuiaViewModel owned by the
 * activity, which the fragments share by asking ViewModelProvider on requireActivity() with the
 * same factory. It then shows CotizacionFragment in R.id.container. Scan results reach the
 * activity and go on to the fragment in the container when it implements ScanResultListener.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.modelos.CiudadesD
import com.tallatro.estusolucionTranscarga.modelos.EnviosProd
import com.tallatro.estusolucionTranscarga.modelos.Producto
import com.tallatro.estusolucionTranscarga.modelos.Recogida
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.adapter.ScanResultListener
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.cotizacion.CotizacionFragment

/**
 * Generates a guide, starting with its quote. The earlier screens pass the destination city, the
 * product, the shipping type and, for a pickup, the pickup as extras.
 */
class GenerarGuiaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generar_guia)
        val viewModel = ViewModelProvider(this, GenerarGuiaViewModelFactory()).get(GenerarGuiaViewModel::class.java)
        // City, product and shipping type are required: a missing extra fails the non-null cast
        // and the activity crashes on start.
        viewModel.setCity(intent.getSerializableExtra(EXTRA_CIUDAD) as CiudadesD)
        viewModel.setProduct(intent.getSerializableExtra(EXTRA_PRODUCTO) as Producto)
        viewModel.setShippingType(intent.getSerializableExtra(EXTRA_TIPO_ENVIO) as EnviosProd)
        (intent.getSerializableExtra(EXTRA_RECOGIDA) as Recogida?)?.let { viewModel.setRecogida(it) }
        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment, and replacing it would restart the flow.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, CotizacionFragment.newInstance()).commit()
        }
    }

    /**
     * zxing's IntentIntegrator delivers the scan to the activity: it goes on to the shown screen.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment is looked up at delivery time; when the shown one does not implement
        // ScanResultListener, the result goes nowhere.
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentById(R.id.container) as? ScanResultListener)?.onScanResult(requestCode, resultCode, data)
    }

    /**
     * Keys under which the calling screens pass the Serializable models.
     */
    companion object {
        const val EXTRA_CIUDAD = "ciudad"
        const val EXTRA_PRODUCTO = "producto"
        const val EXTRA_TIPO_ENVIO = "tipoEnvio"
        const val EXTRA_RECOGIDA = "recogida"
    }
}
