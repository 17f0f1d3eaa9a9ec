/*
 * Drives a JavaPOS receipt printer over Bluetooth to print client, guía and piece labels, and
 * sends a new piece count for rotulosGuia to the ActualizarPiezasGuia SOAP method.
 * connectSPPPrinter writes the device address into the BXL configuration, then opens, claims and
 * enables the printer on an IO coroutine, and reports the result through connectionPrinterResult.
 * The print methods then send logo images, QR bitmaps and text lines one at a time through
 * printBitmap and printText. Piece labels are chained so that each one waits for the previous one.
 * A successful count change is stored in rotulosGuia, and printGuiaInfo prints that stored count
 * later.
 */
package com.tallatro.estusolucionTranscarga.ui.logistica.impresion

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.format.DateFormat
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallatro.estusolucionTranscarga.R
import com.tallatro.estusolucionTranscarga.modelos.RotulosGuia
import com.tallatro.estusolucionTranscarga.soap.SoapClient
import com.tallatro.estusolucionTranscarga.utilidades.SessionManager
import com.bxl.config.editor.BXLConfigLoader
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import java.util.Date
import jpos.JposException
import jpos.POSPrinter
import jpos.POSPrinterConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ksoap2.serialization.SoapObject

/**
 * Holds at most one printer reference at a time, shared by every print method. It lives as long as
 * the ViewModel's scope.
 */
class ImpresionRotulosViewModel: ViewModel() {

    /**
     * Must be assigned before setCantidadPiezas runs. If it is not, the access throws inside that
     * method's try block and is reported as an Error carrying the exception message.
     */
    lateinit var rotulosGuia: RotulosGuia

    private val sessionManager = SessionManager.getInstance()

    /**
     * Stays null until openPrinterConnection runs. Every print call goes through a safe call, so
     * lines are skipped without error while it is null.
     */
    private var posPrinter: POSPrinter? = null

    /**
     * Starts as null, so observers see nothing until a connection attempt ends. The pair holds the
     * device name and whether the printer opened.
     */
    private val _connectionPrinterResult = MutableLiveData<Pair<String, Boolean>?>(null)
    val connectionPrinterResult: LiveData<Pair<String, Boolean>?> = _connectionPrinterResult

    private val _cambiarCantidadPiezasResult = MutableLiveData<CambiarCantidadPiezasResult?>()
    val cambiarCantidadPiezasResult: LiveData<CambiarCantidadPiezasResult?> = _cambiarCantidadPiezasResult
    /**
     * Clears the last result so that an observer re-attaching to this LiveData does not handle the
     * same outcome twice.
     */
    fun resetCambiarCantidadPiezasResult() {
        _cambiarCantidadPiezasResult.value = null
    }

    // SOAP params
    private val namespace = "http://tempuri.org/"
    private val metodoCambiarPiezas = "ActualizarPiezasGuia"

    // Coroutines
    private var jobImpresionPiezas: Job? = null

    fun setCantidadPiezas(cantidad: Int) {
        // This is set with value rather than postValue, so the method must be called on the main
        // thread. The later results are posted from the IO coroutine.
        _cambiarCantidadPiezasResult.value = CambiarCantidadPiezasResult.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val soapObjectRequest = SoapObject(namespace, metodoCambiarPiezas)
                soapObjectRequest.addProperty("strUsuario", sessionManager.getUserId())
                soapObjectRequest.addProperty("Guia", rotulosGuia.strPedido1)
                soapObjectRequest.addProperty("cantidadPiezas", cantidad)
                val soapResponse = SoapClient.sendRequest(soapObjectRequest, "$namespace$metodoCambiarPiezas", sessionManager.getBaseUrl()).toString()
                // An empty (null) response means the update was accepted
                if (soapResponse == "null") {
                    // The local count changes only after the server accepts it, so printGuiaInfo
                    // prints the confirmed number. Any other response text gives the generic
                    // Error.
                    rotulosGuia.intCantidad = cantidad
                    _cambiarCantidadPiezasResult.postValue(CambiarCantidadPiezasResult.Success)
                } else {
                    _cambiarCantidadPiezasResult.postValue(CambiarCantidadPiezasResult.Error(message = "No fue posible cambiar la cantidad de piezas"))
                }
            } catch (e: Exception) {
                // Covers network or SOAP failures and an unset rotulosGuia. A null exception
                // message falls back to the fixed text.
                _cambiarCantidadPiezasResult.postValue(CambiarCantidadPiezasResult.Error(message = e.message ?: "Ocurrio un error, intente de nuevo"))
            }
        }
    }

    init {
        Log.i("ViewModel", "init ${ImpresionRotulosViewModel::class.java.canonicalName}")
    }

    // +++ Printing method section
    fun printClienteInfo(resources: Resources, clientName: String, codClient: String,
                         celularClient: String, context: Context) {
        // This job is not chained to jobImpresionPiezas. Its own lines go out in call order
        // because each print call blocks.
        viewModelScope.launch(Dispatchers.IO) {
            val logoImage = BitmapFactory.decodeResource(resources, R.drawable.logoimpresion)
            printBitmap(logoImage, context)
            printText("\n Cliente: $clientName\n",1, context)
            printText(" Cel: $celularClient\n",1, context)
            // ZXing never draws the code smaller than its module grid plus quiet zone, so longer
            // content can give a bitmap larger than the 50 by 30 requested.
            val clientQR = generateQRCode(codClient, 50, 30)
            printBitmap(clientQR, context)
            printText("Codigo: $codClient\n",1, context,
                PrintTextAlignment.CENTER)
            printText("\nPara programar recogidas, \nEscanear el siguiente codigo QR:", 1, context)
            val recogidasImage = BitmapFactory.decodeResource(resources, R.drawable.recogidas)
            printBitmap(recogidasImage, context)
            printText("________________________________\n", 1, context,
                PrintTextAlignment.CENTER)
            printText("Impreso por www.estusolucion.com\n\n", 1, context,
                PrintTextAlignment.CENTER)
        }
    }

    fun printGuiaInfo(resources: Resources, rotuloGuia: RotulosGuia, guiaQR: Bitmap,
                        celDes: String, valorSeguro: String, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val now = Date()
            // The format has a trailing space, and the month name comes from the device's default
            // locale.
            val date = DateFormat.format("MMMM d, yyyy ", now.time)
            val logoImage = BitmapFactory.decodeResource(resources, R.drawable.logoimpresion)
            printBitmap(logoImage, context)
            printText("Guia:${rotuloGuia.strPedido1}\n", 2, context)
            // Filtering is off, so scaling to 600 by 250 copies pixels instead of blending them,
            // and the QR edges stay hard black and white.
            printBitmap(Bitmap.createScaledBitmap(guiaQR, 600, 250, false), context)
            printText("RM. ${rotuloGuia.strNomCli}\n", 1, context)
            printText("Dir. ${rotuloGuia.strDirOri}\n", 1, context)
            printText("DEST. ${rotuloGuia.strCiudadDestino}\n", 1, context)
            printText("${rotuloGuia.strNomDest}\n", 1, context)
            printText("Dir. ${rotuloGuia.strDirDest}\n", 1, context)
            printText("Cel. $celDes\n", 1, context)
            printText("Flete. ${rotuloGuia.strValorFlete}\n", 1, context)
            printText("VR Declarado. ${rotuloGuia.strValDec}\n", 1, context)
            printText("VR Seguro. $valorSeguro\n", 1, context)
            printText("VT. ${rotuloGuia.strValorEnvio}\n", 1, context)
            printText("Cont. ${rotuloGuia.strContenido}\n", 1, context)
            printText("Peso. ${rotuloGuia.strPesoPaq}       $date\n", 1, context)
            printText("PIEZAS. ${rotuloGuia.intCantidad}\n", 2, context,
                PrintTextAlignment.CENTER)
            printText("Firma:\n\n", 2, context)
            printText("________________________________\n", 1, context,
                PrintTextAlignment.CENTER)
            printText(resources.getString(R.string.TerminosCondiciones) + "\n\n", 1, context,
                PrintTextAlignment.CENTER)
        }
    }

    fun printPiezaInfo(resources: Resources, whatsapp: String, guia: String, qrContent: String,
                       ciudadOrigen: String, formaPago: String, destino: String, nombreDestino: String,
                       direccionDestino: String, remitente: String, direccionCliente: String,
                       producto: String, piezas: String, puertaEmbarque: Bitmap, context: Context) {
        // The previous piece job is taken at the call, so each label waits for the one requested
        // just before it, and the job stored ends only once this label has printed.
        val jobAnterior = jobImpresionPiezas
        // Uses viewModelScope's main dispatcher only for the waiting. The printing itself moves to
        // IO below.
        jobImpresionPiezas = viewModelScope.launch {
            // Wait for the previous piece print job to finish
            jobAnterior?.let {
                // Polls instead of suspending on completion, so the next label can start up to 500
                // ms after the previous one has finished.
                while (it.isActive) delay(500)
            }
            // The printer runs in synchronous mode, so each call blocks until it is done. That is
            // why the job ends only after the last line is printed.
            withContext(Dispatchers.IO) {
                val logoImage = BitmapFactory.decodeResource(resources, R.drawable.logoimpresion)
                printBitmap(logoImage, context)
                printText(whatsapp + "\n", 1, context, PrintTextAlignment.CENTER)
                printText("Guia:${guia}\n", 2, context)
                val qrImage = generateQRCode(qrContent, 50, 30)
                printBitmap(qrImage, context)
                printText("Origen: ${ciudadOrigen}\n", 1, context, PrintTextAlignment.CENTER)
                printText(formaPago + "\n", 1, context, PrintTextAlignment.CENTER)
                printText("Dest. ${destino}\n", 2, context)
                printText("${nombreDestino}\n", 1, context)
                printText("Dir. $direccionDestino\n", 1, context)
                printText("Rte. $remitente\n", 1, context)
                printText("Dir. $direccionCliente\n", 1, context)
                printText("Producto. $producto\n", 1, context)
                printText("$piezas\n", 2, context)
                printText(resources.getString(R.string.TerminosCondiciones) + "\n\n", 1, context, PrintTextAlignment.CENTER)
            }
        }
    }

    // Functions section
    private suspend fun printBitmap(originalBitmap: Bitmap, context: Context) {
        try {
            // ByteBuffer is big-endian by default, so getInt(0) packs PTR_S_RECEIPT into the
            // highest byte, followed by the three constant bytes. That int is passed as the
            // station argument.
            val byteBuffer = ByteBuffer.allocate(4)
            byteBuffer.put(POSPrinterConst.PTR_S_RECEIPT.toByte())
            byteBuffer.put(0x50.toByte())
            byteBuffer.put(0x01.toByte())
            byteBuffer.put(0x00.toByte())
            posPrinter?.printBitmap(byteBuffer.getInt(0), originalBitmap, posPrinter!!.recLineWidth, -2)
        } catch (e: Exception) {
            // The handler runs on the main thread. The caller then carries on with its next line,
            // so a disconnected printer can trigger the handler once per line.
            withContext(Dispatchers.Main) {
                printBitmapErrorHandler(context)
            }
            e.printStackTrace()
        }
    }

    private suspend fun printText(text: String, textSize: Int, context: Context,
                      textAlign: PrintTextAlignment = PrintTextAlignment.LEFT) {
        try {
            // Every line carries its own full prefix, so alignment and size never carry over from
            // the previous line.
            var printerSequence = EscapeSequence.getString(0) + EscapeSequence.getString(5)
            when (textAlign) {
                PrintTextAlignment.LEFT -> printerSequence += EscapeSequence.getString(4)
                PrintTextAlignment.CENTER -> printerSequence += EscapeSequence.getString(5)
                PrintTextAlignment.RIGHT -> printerSequence += EscapeSequence.getString(6)
            }
            // Sizes 1 to 8 pick entries 16 plus the size and 24 plus the size. For example, size 2
            // appends entries 18 and 26. Any other value falls back to the size 1 pair.
            printerSequence = when (textSize) {
                1 -> printerSequence + EscapeSequence.getString(17) + EscapeSequence.getString(25)
                2 -> printerSequence + EscapeSequence.getString(18) + EscapeSequence.getString(26)
                3 -> printerSequence + EscapeSequence.getString(19) + EscapeSequence.getString(27)
                4 -> printerSequence + EscapeSequence.getString(20) + EscapeSequence.getString(28)
                5 -> printerSequence + EscapeSequence.getString(21) + EscapeSequence.getString(29)
                6 -> printerSequence + EscapeSequence.getString(22) + EscapeSequence.getString(30)
                7 -> printerSequence + EscapeSequence.getString(23) + EscapeSequence.getString(31)
                8 -> printerSequence + EscapeSequence.getString(24) + EscapeSequence.getString(32)
                else -> printerSequence + EscapeSequence.getString(17) + EscapeSequence.getString(25)
            }
            posPrinter?.printNormal(POSPrinterConst.PTR_S_RECEIPT, printerSequence + text)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                printTextErrorHandler(context)
            }
            e.printStackTrace()
        }
    }

    /**
     * A WriterException from encode is not caught here and goes to the calling coroutine.
     */
    private fun generateQRCode(content: String, widthQR: Int, heightQR: Int): Bitmap {
        val writer = QRCodeWriter()
        val bitMatrix: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthQR, heightQR)
        val width = bitMatrix.width
        val height = bitMatrix.height
        // RGB_565 has no alpha channel, which is enough for pure black and white modules. Every
        // matrix cell is copied to one pixel.
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }

    // +++ Connect devices section
    private fun setTargetDevice(logicalName: String, address: String, context: Context): Boolean {
        // Rewrites the BXL configuration so the logical name points to the given Bluetooth
        // address. It returns false on any exception.
        return try {
            val loader = BXLConfigLoader(context)
            // Removes the old entry with the same logical name first, so the name ends up mapped
            // to only the new address.
            for (entry in loader.entries) {
                if (entry.logicalName == logicalName) {
                    loader.removeEntry(logicalName)
                    break
                }
            }
            loader.addEntry(logicalName, 2, logicalName, 0, address)
            // The entry is saved to file before POSPrinter.open reads the configuration by logical
            // name.
            loader.saveFile()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun openPrinterConnection(logicalName: String, address: String, context: Context): Boolean {
        // A new instance replaces the previous reference on every call. If setTargetDevice fails,
        // this unopened instance is what later print calls reach.
        posPrinter = POSPrinter(context)
        if (setTargetDevice(logicalName, address, context)) {
            try {
                posPrinter!!.open(logicalName)
                // JavaPOS claim timeout is in milliseconds, so this waits up to 10 seconds for
                // exclusive access.
                posPrinter!!.claim(10000)
                posPrinter!!.deviceEnabled = true
                // In synchronous mode, printNormal and printBitmap return only after printing. The
                // chaining in printPiezaInfo relies on this.
                posPrinter!!.asyncMode = false
                return true
            } catch (e: JposException) {
                e.printStackTrace()
                try {
                    // Releases whatever was opened before the failure. A failing close is only
                    // logged.
                    posPrinter?.close()
                } catch (e: JposException) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    fun connectSPPPrinter(device: BluetoothDevice, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on IO because opening and claiming the printer block. The device name is
            // reported whether or not the printer opened.
            if (openPrinterConnection(ImpresionGuiaActivity.SPP_PRINTER_NAME, device.address, context))
                _connectionPrinterResult.postValue(Pair(device.name, true))
            else
                _connectionPrinterResult.postValue(Pair(device.name, false))
        }
    }

    /**
     * Runs on the caller's thread and only logs failures. posPrinter keeps its reference
     * afterwards, so print calls still reach the closed instance.
     */
    fun closePrinterConnection() {
        try {
            posPrinter?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
