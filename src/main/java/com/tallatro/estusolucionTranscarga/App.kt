package com.tallatro.estusolucionTranscarga

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // The local database opens on this context, whichever screen first needs it.
        context = applicationContext
        // The web service's base URL is a setting: R.string.base_url.
        SessionManager.getInstance().baseUrl = getString(R.string.base_url)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }
}
