/*
 * Two request states: Loading, with no data, or Success, holding an ArrayList of GuiasD.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.enReparto

import com.tallatro.estusolucionTranscarga.modelos.GuiasD

sealed class GuiasRequestState {
    object Loading : GuiasRequestState()
    data class Success(val guias: ArrayList<GuiasD>) : GuiasRequestState()
}
