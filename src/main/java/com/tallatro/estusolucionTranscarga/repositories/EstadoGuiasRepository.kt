/*
 * Keeps one shared SQLiteOpenHelper built on App.context, which App.onCreate sets, so getInstance
 * must not be called before the application starts. Guides and states are cached as plain rows,
 * and the save methods only append, so rows repeat unless the table is first cleared with
 * deleteGuias or deleteEstados. getGuias can leave out the guides whose number appears in
 * actualizacion_estado_guia. Each read builds a fresh list from a cursor that use closes, even
 * when reading throws.
 */
package com.tallatro.estusolucionTranscarga.repositories

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.tallatro.estusolucionTranscarga.App
import com.tallatro.estusolucionTranscarga.modelo_db.ActualizacionEstadoGuiaEntity
import com.tallatro.estusolucionTranscarga.modelos.Estado
import com.tallatro.estusolucionTranscarga.modelos.GuiasD

/**
 * The app's local SQLite database: the last guides and states fetched, the guides' stored status
 * updates and the guides generated offline.
 */
class EstadoGuiasRepository private constructor() : SQLiteOpenHelper(App.context, "estusolucion.db", null, 1) {

    /**
     * Runs only when the database file is first created; every guias column is TEXT, built from
     * GUIA_COLUMNS, so codest is stored as text.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE guias (" + GUIA_COLUMNS.joinToString { "$it TEXT" } + ")")
        db.execSQL("CREATE TABLE estados (codest TEXT, nomest TEXT)")
        db.execSQL("CREATE TABLE actualizacion_estado_guia (nroGuia TEXT)")
        // Each offline guide is one JSON text in datos; the autoincrement id is what
        // saveOfflineGuia reports back.
        db.execSQL("CREATE TABLE guia_offline (id INTEGER PRIMARY KEY AUTOINCREMENT, datos TEXT)")
    }

    /**
     * With version 1 and an empty upgrade, a changed onCreate only takes effect on a newly created
     * database file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getActualizacionesEstado(): ArrayList<ActualizacionEstadoGuiaEntity> {
        val result = ArrayList<ActualizacionEstadoGuiaEntity>()
        readableDatabase.rawQuery("SELECT nroGuia FROM actualizacion_estado_guia", null).use {
            while (it.moveToNext()) result.add(ActualizacionEstadoGuiaEntity(it.getString(0)))
        }
        return result
    }

    /**
     * With sinActualizacion, guides that have a stored status update are left out.
     */
    fun getGuias(sinActualizacion: Boolean): ArrayList<GuiasD> {
        // The subquery drops any guide whose strGuia equals a stored nroGuia; with no stored
        // updates every guide comes back.
        val where = if (sinActualizacion) " WHERE strGuia NOT IN (SELECT nroGuia FROM actualizacion_estado_guia)" else ""
        val result = ArrayList<GuiasD>()
        readableDatabase.rawQuery("SELECT * FROM guias$where", null).use {
            while (it.moveToNext()) {
                // Columns are found by name, so the table's column order does not matter here; a
                // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
                val text = { column: String -> it.getString(it.getColumnIndexOrThrow(column)) }
                // codest comes back as text and is turned into an Int with toInt; saveGuias writes
                // it from an Int.
                result.add(GuiasD(text("strGuia"), text("descon"), text("strDestinatario"), text("valpag"),
                    text("pespaq"), text("dirdes"), text("remitente"), text("teldes"), text("dircli"), text("nomprd"),
                    text("pedido1"), text("nomforpag"), text("estado"), text("codest").toInt(), text("imgweb"),
                    text("telcli"), text("valdec"), text("obsgen")))
            }
        }
        return result
    }

    fun saveGuias(guias: List<GuiasD>) {
        for (guia in guias) {
            val values = ContentValues()
            // Values are listed in GUIA_COLUMNS order and paired with names by index, so a new
            // field must go in the same place in both lists.
            listOf(guia.strGuia, guia.descon, guia.strDestinatario, guia.valpag, guia.pespaq, guia.dirdes,
                guia.remitente, guia.teldes, guia.dircli, guia.nomprd, guia.pedido1, guia.nomforpag, guia.estado,
                guia.codest.toString(), guia.imgweb, guia.telcli, guia.valdec, guia.obsgen)
                .forEachIndexed { i, value -> values.put(GUIA_COLUMNS[i], value) }
            // Each guide is inserted on its own, after any rows already in the table.
            writableDatabase.insert("guias", null, values)
        }
    }

    fun deleteGuias() {
        // A null where clause deletes every row in guias.
        writableDatabase.delete("guias", null, null)
    }

    fun getEstados(): ArrayList<Estado> {
        val result = ArrayList<Estado>()
        readableDatabase.rawQuery("SELECT codest, nomest FROM estados", null).use {
            while (it.moveToNext()) result.add(Estado(it.getString(0), it.getString(1)))
        }
        return result
    }

    fun deleteEstados() {
        writableDatabase.delete("estados", null, null)
    }

    fun saveEstados(estados: List<Estado>) {
        for (estado in estados) {
            val values = ContentValues()
            values.put("codest", estado.codest)
            values.put("nomest", estado.nomest)
            writableDatabase.insert("estados", null, values)
        }
    }

    companion object {
        /**
         * Shared by onCreate and saveGuias; their order must match the value list in saveGuias.
         */
        private val GUIA_COLUMNS = listOf("strGuia", "descon", "strDestinatario", "valpag", "pespaq", "dirdes",
            "remitente", "teldes", "dircli", "nomprd", "pedido1", "nomforpag", "estado", "codest", "imgweb",
            "telcli", "valdec", "obsgen")

        @Volatile
        private var instance: EstadoGuiasRepository? = null

        /**
         * Double-checked locking: the fast path reads the volatile field, and the check repeated
         * under the lock stops two racing threads from each building a helper.
         */
        @JvmStatic
        fun getInstance(): EstadoGuiasRepository =
            instance ?: synchronized(this) { instance ?: EstadoGuiasRepository().also { instance = it } }
    }
}
