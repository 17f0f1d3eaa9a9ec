package com.tallatro.estusolucionTranscarga

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import com.tallatro.estusolucionTranscarga.modelos.CiudadesD
import com.tallatro.estusolucionTranscarga.modelos.EnviosProd
import com.tallatro.estusolucionTranscarga.modelos.Producto
import com.tallatro.estusolucionTranscarga.modelos.Recogida
import com.tallatro.estusolucionTranscarga.repositories.EstadoGuiasRepository
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaActivity
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModel
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaViewModelFactory
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import soapserver.SoapStandIn

/** Starts the SOAP stand-in on a free port and points the app's base URL at it. */
fun startStandIn(): HttpServer = SoapStandIn.start(0, Paths.get("stubs/soapserver/datos.txt")).also {
    SessionManager.getInstance().baseUrl = "http://127.0.0.1:${it.address.port}/Service.asmx"
}

/** The local database's helper outlives a test's application: each test opens its own. */
fun newDatabase(): EstadoGuiasRepository {
    EstadoGuiasRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    return EstadoGuiasRepository.getInstance()
}

fun goOffline() {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
}

val GenerarGuiaActivity.viewModel: GenerarGuiaViewModel
    get() = ViewModelProvider(this, GenerarGuiaViewModelFactory()).get(GenerarGuiaViewModel::class.java)

/** Starts the quote flow as the earlier screens do: Bogota, product 1, shipping type 1 (at most 10 pieces). */
fun launchGenerarGuia(recogida: Recogida? = null): GenerarGuiaActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), GenerarGuiaActivity::class.java)
        .putExtra(GenerarGuiaActivity.EXTRA_CIUDAD, CiudadesD("11001", "BOG", "Bogota"))
        .putExtra(GenerarGuiaActivity.EXTRA_PRODUCTO, Producto(1, "Paqueteo"))
        .putExtra(GenerarGuiaActivity.EXTRA_TIPO_ENVIO, EnviosProd(1, 10, "Normal"))
        .putExtra(GenerarGuiaActivity.EXTRA_RECOGIDA, recogida)
    return Robolectric.buildActivity(GenerarGuiaActivity::class.java, intent).setup().get()
}

/** Runs the main looper, its clock going on, until the background work makes the condition true. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
    }
}
