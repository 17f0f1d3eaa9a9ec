/*
 * Launches GenerarGuiaActivity the way the earlier screens do and checks the quote form: that its
 * inputs and buttons are on screen, and that a count over the shipping type's limit is flagged.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.launchGenerarGuia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenerarGuiaActivityTest {

    @Test
    fun startShowsTheQuoteScreen() {
        val activity = launchGenerarGuia()
        for (id in listOf(R.id.editCount, R.id.editWeight, R.id.editDeclarado, R.id.btnCorporative, R.id.btnNext)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun countOverTheShippingTypesMaximumDisablesNext() {
        val activity = launchGenerarGuia()
        // One over the limit of 10 that launchGenerarGuia sets; the error names the shipping type
        // and Next is disabled at once.
        activity.findViewById<TextInputEditText>(R.id.editCount).setText("11")
        val error = activity.findViewById<TextView>(R.id.errorCantidad)
        assertTrue(error.isShown)
        assertEquals(activity.getString(R.string.error_cantidad_maxima, "Normal"), error.text.toString())
        assertFalse(activity.findViewById<View>(R.id.btnNext).isEnabled)
    }
}
