package com.tallatro.estusolucionTranscarga.utilidades;

/**
 * Answer of a repository call. Both methods may run on a background thread.
 */
public interface ApiResponseCallback<T> {
    void onSuccess(T result);

    void onError(String errorMessage);
}
