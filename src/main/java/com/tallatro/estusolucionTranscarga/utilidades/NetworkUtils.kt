/*
 * Reports whether the device has a connected active network; with no active network at all, the
 * answer is false.
 */
package com.tallatro.estusolucionTranscarga.utilidades

import android.content.Context
import android.net.ConnectivityManager

fun isInternetConnectionAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}
