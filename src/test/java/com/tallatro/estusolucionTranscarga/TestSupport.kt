package com.tallatro.estusolucionTranscarga

import android.content.Intent
import com.tallatro.estusolucionTranscarga.modelos.CiudadesD
import com.tallatro.estusolucionTranscarga.modelos.EnviosProd
import com.tallatro.estusolucionTranscarga.modelos.Producto
import com.tallatro.estusolucionTranscarga.modelos.Recogida
import com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia.GenerarGuiaActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Starts the quote flow as the earlier screens do: Bogota, product 1, shipping type 1 (at most 10 pieces). */
fun launchGenerarGuia(recogida: Recogida? = null): GenerarGuiaActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), GenerarGuiaActivity::class.java)
        .putExtra(GenerarGuiaActivity.EXTRA_CIUDAD, CiudadesD("11001", "BOG", "Bogota"))
        .putExtra(GenerarGuiaActivity.EXTRA_PRODUCTO, Producto(1, "Paqueteo"))
        .putExtra(GenerarGuiaActivity.EXTRA_TIPO_ENVIO, EnviosProd(1, 10, "Normal"))
        .putExtra(GenerarGuiaActivity.EXTRA_RECOGIDA, recogida)
    return Robolectric.buildActivity(GenerarGuiaActivity::class.java, intent).setup().get()
}

/** Runs the main looper until the background work has posted what makes the condition true. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        ShadowLooper.idleMainLooper()
    }
}
