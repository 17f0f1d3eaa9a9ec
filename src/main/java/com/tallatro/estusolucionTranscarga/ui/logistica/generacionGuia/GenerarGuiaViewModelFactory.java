/*
 * Builds the guide flow's view model: whatever class is asked for, it returns a new
 * GenerarGuiaViewModel, so callers must ask only for that type.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.generacionGuia;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GenerarGuiaViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new GenerarGuiaViewModel();
    }
}
