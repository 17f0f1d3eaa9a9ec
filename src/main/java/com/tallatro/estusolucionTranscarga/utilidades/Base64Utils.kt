package com.tallatro.estusolucionTranscarga.utilidades

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * JPEG at the given quality, as Base64 with no line breaks, so several can be joined with commas.
 */
fun convertBitmapToBase64(bitmap: Bitmap, quality: Int): String {
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}
